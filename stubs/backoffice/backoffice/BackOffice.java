/*
 * Stand-in for the shop's back-office web site, which can't be had here: a small HTTP server with
 * its own data (accounts.tsv and products.tsv in stubs/backoffice). It signs accounts in, lists the
 * products that match the search screen's filters and shows each product's detail page, in the
 * markup that the app reads. As on the site, only a new session's first answer sets its cookie, and
 * the list links each product by a relative address.
 *
 * Run from the project's root: java stubs/backoffice/backoffice/BackOffice.java [port [data folder]]
 * It listens on 127.0.0.1 (port 80 unless given); stubs/backoffice/hosts points the app's host
 * names there.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackOffice {
	// products.tsv columns
	private static final int ID = 0, WID = 1, NAME = 3, BARCODE = 4, PUR_PRICE = 5, RE_PRICE = 6,
			S_PRICE = 7, STOCK = 10, WARNING = 11, STATE = 16, REMARK = 24, SHELF = 25, PICTURE = 26;

	private final Map<String, String> accounts = new HashMap<>();
	private final List<String[]> products = new ArrayList<>();
	/** session id to its signed-in account ("" before sign-in) */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		create(port, Paths.get(args.length > 1 ? args[1] : "stubs/backoffice")).start();
		System.out.println("back office on 127.0.0.1:" + port);
	}

	/** Binds the server to 127.0.0.1:port with the data in dir; it answers once started. */
	public static HttpServer create(int port, Path dir) throws IOException {
		BackOffice site = new BackOffice(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", site::handle);
		return server;
	}

	private BackOffice(Path dir) throws IOException {
		for (String[] row : read(dir.resolve("accounts.tsv"))) {
			accounts.put(row[0], row[1]);
		}
		products.addAll(read(dir.resolve("products.tsv")));
	}

	private static List<String[]> read(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		int opened = sessions.size();
		String sid = sessionOf(ex);
		String account = sessions.get(sid);
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> query = parse(ex.getRequestURI().getRawQuery());
		int status = 200;
		String page;
		String[] shown;
		if (path.equals("/site/login") && ex.getRequestMethod().equals("POST")) {
			Map<String, List<String>> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user = first(form, "username");
			boolean known = !user.isEmpty() && first(form, "password").equals(accounts.get(user));
			account = known ? user : "";
			sessions.put(sid, account);
			page = known ? home(account) : login();
		} else if (account.isEmpty()) {
			page = login();
		} else if (path.equals("/wareGoods/lists")) {
			page = list(query);
		} else if (path.equals("/wareGoods/view") && (shown = product(first(query, "id"))) != null) {
			page = detail(shown);
		} else {
			status = 404;
			page = page("404", "<p>页面不存在</p>");
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		if (sessions.size() > opened) {
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; path=/");
		}
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The session named by the request's SID cookie, or a new one. */
	private String sessionOf(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair[0].equals("SID") && pair.length == 2 && sessions.containsKey(pair[1])) {
					return pair[1];
				}
			}
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, "");
		return sid;
	}

	private static Map<String, List<String>> parse(String raw) {
		Map<String, List<String>> params = new HashMap<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				String[] pair = part.split("=", 2);
				params.computeIfAbsent(decode(pair[0]), k -> new ArrayList<>()).add(pair.length == 2 ? decode(pair[1]) : "");
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String first(Map<String, List<String>> params, String key) {
		List<String> values = params.get(key);
		return values == null ? "" : values.get(0).trim();
	}

	private String[] product(String id) {
		for (String[] p : products) {
			if (p[ID].equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The list's filters; an empty parameter filters nothing. */
	private static boolean matches(String[] p, Map<String, List<String>> q) {
		String wid = first(q, "wid");
		Set<String> states = new HashSet<>();
		for (String key : q.keySet()) {
			if (key.startsWith("state[")) {
				states.addAll(q.get(key));
			}
		}
		return (wid.isEmpty() || wid.equals("0") || p[WID].equals(wid))
				&& p[NAME].contains(first(q, "name"))
				&& (first(q, "barCode").isEmpty() || p[BARCODE].equals(first(q, "barCode")))
				&& inRange(p[RE_PRICE], first(q, "start_re_price"), first(q, "end_re_price"))
				&& inRange(p[PUR_PRICE], first(q, "start_pur_price"), first(q, "end_pur_price"))
				&& inRange(p[S_PRICE], first(q, "start_s_price"), first(q, "end_s_price"))
				&& (states.isEmpty() || states.contains(p[STATE]))
				&& (!first(q, "no_shelf").equals("1") || p[SHELF].isEmpty())
				&& (!first(q, "no_shelf_sPrice").equals("1") || !p[SHELF].isEmpty() && p[S_PRICE].isEmpty())
				&& (!first(q, "lackStock").equals("2") || number(p[STOCK]) < number(p[WARNING]))
				&& (!first(q, "price_no_right").equals("1") || priceWrong(p));
	}

	private static boolean inRange(String value, String from, String to) {
		if (from.isEmpty() && to.isEmpty()) {
			return true;
		}
		return !value.isEmpty() && (from.isEmpty() || number(value) >= number(from))
				&& (to.isEmpty() || number(value) <= number(to));
	}

	/** 价格异常: bought in dearer than sold inside, or sold inside dearer than the retail price. */
	private static boolean priceWrong(String[] p) {
		return !p[S_PRICE].isEmpty() && number(p[S_PRICE]) > number(p[PUR_PRICE])
				|| number(p[PUR_PRICE]) > number(p[RE_PRICE]);
	}

	private static double number(String s) {
		return Double.parseDouble(s);
	}

	private String list(Map<String, List<String>> query) {
		StringBuilder rows = new StringBuilder("<table>");
		for (String[] p : products) {
			if (matches(p, query)) {
				rows.append("<tr><td>").append(esc(p[NAME])).append("</td><td>").append(p[BARCODE])
						.append("</td><td class=\"updateBtn\"><a href=\"/wareGoods/view?id=").append(p[ID]).append("\">查看</a></td></tr>");
			}
		}
		return page("商品列表", rows.append("</table>").toString());
	}

	/** One nowrap cell for the picture, then one per field in the site's column order. */
	private static String detail(String[] p) {
		String picture = p[PICTURE].isEmpty() ? "" : "http://www.store.example/uploads/goods/" + p[PICTURE];
		StringBuilder cells = new StringBuilder("<table><tr><td class=\"nowrap\"><img src=\"")
				.append(picture).append("\"></td></tr>");
		for (int i = WID + 1; i <= REMARK + 1; i++) {
			String value = i == STATE ? (p[STATE].equals("3") ? "已上架" : "未上架") : i > REMARK ? "编辑" : p[i];
			cells.append("<tr><td class=\"nowrap\"><span>").append(esc(value)).append("</span></td></tr>");
		}
		return page(p[NAME], cells.append("</table>").toString());
	}

	private String home(String account) {
		StringBuilder body = new StringBuilder("<p>欢迎，").append(esc(account)).append("</p><ul>");
		Map<String, Integer> perWarehouse = new HashMap<>();
		for (String[] p : products) {
			perWarehouse.merge(p[WID + 1], 1, Integer::sum);
		}
		perWarehouse.forEach((name, count) -> body.append("<li>").append(esc(name)).append("：").append(count).append("种商品</li>"));
		// the site's home page carries over 50,000 characters of scripts and menus; the app tells a
		// signed-in answer from the login page by that size alone
		return page("后台首页", body.append("</ul><!--").append(" ".repeat(50000)).append("-->").toString());
	}

	private static String login() {
		return page("登录", "<form method=\"post\" action=\"/site/login\"><input name=\"username\">"
				+ "<input name=\"password\" type=\"password\"><button>登录</button></form>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
