/*
 * Logs in to a shop site by posting a username and password on a worker thread, keeps the session
 * cookie from the login response, and, when the returned page is long enough, scrapes a product
 * list page and then each product's detail page. Each product's cell values are stored in parallel
 * arrays at index processedCount, so index i of every array is the same product. main1 later reads
 * those arrays on the UI thread, builds one map per product and binds them to the list view
 * through a SimpleAdapter. The Cookie field, the arrays and processedCount are shared between the
 * worker thread that writes them and main1 that reads them, so the list shows only what scraping
 * has stored by the time main1 runs.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainasdaActivity extends Activity {
	protected static final int SUCCESS = 1;
	private SimpleAdapter simpleAdapter;
	private ListView listView;
	private EditText et_username;
	private EditText et_password;
	String htmlStr="http://vip.astro.sina.com.cn/iframe/astro/view/aries/day";
	Button button1=null;
	private  TextView xml;
	private  TextView xml1;
	 String linkText3;
	 String data;
	 String context;
	 String span;
	 /**
	  * Holds the value of the first Set-Cookie header from the login response; it is sent as the
	  * Cookie header on the list request and on each detail request.
	  */
	 String Cookie;
	 String Cookie1;
	 /**
	  * The single-value fields below are scratch values for the product being scraped, overwritten
	  * as each detail page is read.
	  */
	 String tupianzhiduan;
	 String tupian;
	 String cangku;
	 String mingcheng;
	 String tiaoma;
	 String neigoujia;
	 String jianyijia;
	 String caigoujia;
	 String zuixiao;
	 String zuida;
	 String kucun;
	 String yujing;
	 String pinpai;
	 String candi;
	 String guige;
	 String leibei;
	 String zhuangtai;
	 String baozhiqi;
	 String xiaoliang;
	 String tuijian;
	 String putongjia;
	 String shouchang;
	 String chuangjianshijian;
	 String zuihuogengxin;
	 String beizhu;
	 String shangpinchaozou;
	 /**
	  * Number of products stored so far, which is also the next free index in the arrays below.
	  */
	 int processedCount;
	 /**
	  * Parallel arrays, each sized to jiedian before scraping; index i in every array refers to
	  * the i-th "updateBtn" entry of the list page.
	  */
	 String[] tupian1;
	 String[] cangku1;
	 String[] mingcheng1;
	 String[] tiaoma1;
	 String[] neigoujia1;
	 String[] jianyijia1;
	 String[] caigoujia1;
	 String[] zuixiao1;
	 String[] zuida1;
	 String[] kucun1;
	 String[] yujing1;
	 String[] pinpai1;
	 String[] guige1;
	 String[] candi1;
	 String[] leibei1;
	 String[] zhuangtai1;
	 String[] baozhiqi1;
	 String[] xiaoliang1;
	 String[] tuijian1;
	 String[] putongjia1;
	 String[] shouchang1;
	 String[] chuangjianshijian1;
	 String[] zuihuogengxin1;
	 String[] beizhu1;
	 String[] shangpinchaozou1;
	List<Cookie> cookies;
	 /**
	  * Number of "updateBtn" elements on the list page; it sizes the arrays and tells the loop
	  * when the last product has been stored.
	  */
	 int jiedian;
    String TAG="JsouTest";
    int cesi=1;
    Document docs=null;
    Handler mHandler=null;
	private Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.list_view);
        mHandler = new Handler();
        // cesi starts at 1, so the login starts on creation unless that field is changed.
        if (cesi==1){
            String password = et_password.getText().toString().trim();
            String username = et_username.getText().toString().trim();
            String path = "https://shop.example/site/login";
            // postLogin returns at once; the request and the scraping run on its own thread.
            postLogin(path, username, password);
        }
    }

    /**
     * Returns null for any arguments.
     */
    private static String sendPostMessage(String username, String string) {
        return null;
    }

    /**
     * Shows a blocking progress dialog on the calling thread, then does all network work on a new
     * thread; path, username and password are captured by the anonymous Thread.
     */
    private void postLogin(String path, String username, String password) {
        // 创建并显示等待对话框
        ProgressDialog waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage("解析中...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false); // 等待时不可以取消
        waitingDialog.show();

        // Android rejects network calls on the main thread, so the POST, the list request and
        // every detail request run here.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(path);
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(new BasicNameValuePair("username", username));
                    parameters.add(new BasicNameValuePair("password", password));
                    // The form is sent URL-encoded; the constructor can throw
                    // UnsupportedEncodingException, caught below.
                    HttpEntity httpEntity = new UrlEncodedFormEntity(parameters);
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    StatusLine statusLine = httpResponse.getStatusLine();
                    // Only status 200 continues. Any other status ends the thread, and the finally
                    // block below closes the dialog.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        String xmlString = EntityUtils.toString(entity);
                        // A response without a Set-Cookie header keeps the earlier cookie. This
                        // session cookie is sent on the list request and on every detail request.
                        if (httpResponse.containsHeader("Set-Cookie")) {
                            Cookie = httpResponse.getFirstHeader("Set-Cookie").getValue();
                        }
                        // Each request uses a fresh DefaultHttpClient, so the session is carried
                        // by copying the Cookie string into later headers rather than through a
                        // shared client cookie store.
                        httpClient.getConnectionManager().shutdown();
                        if (xmlString != null) {
                            loadProducts(xmlString);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A Toast must be shown from the UI thread, so it is posted there with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainasdaActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on every exit from run, whether after success, a non-200 status or an
                    // exception.
                    waitingDialog.dismiss();
                }
            }

            // 根据登录后返回页面的长度判断是否登录成功
            private void loadProducts(String xmlString) throws IOException {
                // For example, a 8000-character page logs a failure, a 30000-character page does
                // nothing, and a 60000-character page starts scraping.
                int pageLength = xmlString.length();
                // Under 10000 characters is logged as a failed login, and over 50000 goes on to
                // scrape. A length from 10000 to 50000 inclusive does nothing; the dialog is closed
                // when the thread ends.
                if (pageLength < 10000) {
                    Log.i("xyz", "登录no成功");
                } else if (pageLength > 50000) {
                    String URL = "https://shop.example/wareGoods/lists";
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getList = new HttpGet(URL);
                    getList.setHeader("Referer", URL);
                    getList.setHeader("Cookie", Cookie);
                    // This response is only checked for a Set-Cookie header; the list page itself
                    // is fetched again below with Jsoup.
                    HttpResponse response = httpClient.execute(getList);
                    if (response.containsHeader("Set-Cookie")) {
                        Cookie1 = response.getFirstHeader("Set-Cookie").getValue();
                    }
                    httpClient.getConnectionManager().shutdown();
                    // Jsoup.connect(...).get() sends a GET and parses the body as HTML;
                    // ignoreContentType lets a non-HTML Content-Type be parsed instead of
                    // throwing. This local docs hides the field of the same name.
                    Document docs = Jsoup.connect(URL)
                            .header("Cookie", Cookie)
                            .header("Referer", URL)
                            .ignoreContentType(true)
                            .get();
                    Elements updateBtns = docs.getElementsByClass("updateBtn");
                    jiedian = 0;
                    // Counts the buttons one by one; the result equals updateBtns.size().
                    for (Element updateBtn : updateBtns) {
                        jiedian++;
                    }
                    System.out.println(jiedian);
                    // Each array gets one slot per button, so indexes 0 to jiedian-1 match
                    // processedCount as it runs.
                    tupian1 = new String[jiedian];
                    cangku1 = new String[jiedian];
                    mingcheng1 = new String[jiedian];
                    tiaoma1 = new String[jiedian];
                    neigoujia1 = new String[jiedian];
                    jianyijia1 = new String[jiedian];
                    caigoujia1 = new String[jiedian];
                    zuixiao1 = new String[jiedian];
                    zuida1 = new String[jiedian];
                    kucun1 = new String[jiedian];
                    yujing1 = new String[jiedian];
                    pinpai1 = new String[jiedian];
                    candi1 = new String[jiedian];
                    guige1 = new String[jiedian];
                    leibei1 = new String[jiedian];
                    zhuangtai1 = new String[jiedian];
                    xiaoliang1 = new String[jiedian];
                    baozhiqi1 = new String[jiedian];
                    // Reset so a second run writes from index 0 again.
                    processedCount = 0;
                    for (Element updateBtn : updateBtns) {
                        // attr on Elements returns the href of the first matched element that has
                        // one, resolved against the list page's address.
                        Elements links = updateBtn.select("[href]");
                        System.out.println(links.attr("abs:href"));
                        String detailUrl = links.attr("abs:href");
                        System.out.println(detailUrl);
                        // Detail pages are fetched one after another; an IOException from any
                        // fetch leaves loadProducts, stops the remaining products and reaches the
                        // catch in run.
                        Document doc = Jsoup.connect(detailUrl)
                                .header("Cookie", Cookie)
                                .header("Referer", detailUrl)
                                .ignoreContentType(true)
                                .get();
                        // Fields are identified only by the position of each "nowrap" cell on the
                        // detail page, counted by s.
                        Elements cells = doc.getElementsByClass("nowrap");
                        int s = 0;
                        tupian = cangku = mingcheng = tiaoma = neigoujia = jianyijia = caigoujia = zuixiao = zuida = kucun = pinpai = candi = leibei = guige = zhuangtai = baozhiqi = xiaoliang = null;
                        for (Element cell : cells) {
                            // The first cell holds the product image; attr on Elements gives the
                            // first src found, or an empty string when there is none.
                            if (s < 1) {
                                Elements images = cell.select("[src]");
                                tupianzhiduan = images.attr("src");
                                int srcLength = tupianzhiduan.length();
                                s++;
                                // A src shorter than 50 characters is replaced by a placeholder
                                // picture, so an empty src (length 0) or a 30-character one
                                // becomes the placeholder while an 80-character one is kept.
                                if (srcLength < 50) {
                                    tupian = "http://store.example/nopicture.jpg";
                                } else {
                                    tupian = images.attr("src");
                                }
                                System.out.println(tupian);
                            } else if (s > 0) {
                                Elements spans = cell.select("span");
                                // Only the text of the first span in the cell is taken.
                                linkText3 = spans.get(0).text();
                                System.out.println("linkText3_" + linkText3);
                                // s is incremented before the position test, so the second cell
                                // gives s == 2 and fills cangku, the third gives 3 and fills
                                // mingcheng, and the twenty-fifth gives 25 and fills
                                // shangpinchaozou; any later cells are read but not kept.
                                s++;
                                if (s == 2) {
                                    cangku = linkText3;
                                } else if (s == 3) {
                                    mingcheng = linkText3;
                                } else if (s == 4) {
                                    tiaoma = linkText3;
                                } else if (s == 5) {
                                    neigoujia = linkText3;
                                } else if (s == 6) {
                                    jianyijia = linkText3;
                                } else if (s == 7) {
                                    caigoujia = linkText3;
                                } else if (s == 8) {
                                    zuixiao = linkText3;
                                } else if (s == 9) {
                                    zuida = linkText3;
                                } else if (s == 10) {
                                    kucun = linkText3;
                                } else if (s == 11) {
                                    yujing = linkText3;
                                } else if (s == 12) {
                                    pinpai = linkText3;
                                } else if (s == 13) {
                                    candi = linkText3;
                                } else if (s == 14) {
                                    guige = linkText3;
                                } else if (s == 15) {
                                    leibei = linkText3;
                                } else if (s == 16) {
                                    zhuangtai = linkText3;
                                } else if (s == 17) {
                                    xiaoliang = linkText3;
                                } else if (s == 18) {
                                    tuijian = linkText3;
                                } else if (s == 19) {
                                    putongjia = linkText3;
                                } else if (s == 20) {
                                    baozhiqi = linkText3;
                                } else if (s == 21) {
                                    shouchang = linkText3;
                                } else if (s == 22) {
                                    chuangjianshijian = linkText3;
                                } else if (s == 23) {
                                    zuihuogengxin = linkText3;
                                } else if (s == 24) {
                                    beizhu = linkText3;
                                } else if (s == 25) {
                                    shangpinchaozou = linkText3;
                                }
                            }
                        }
                        // The per-field members are cleared before each product, so a field
                        // missing from a page is stored as null.
                        tupian1[processedCount] = tupian;
                        cangku1[processedCount] = cangku;
                        mingcheng1[processedCount] = mingcheng;
                        tiaoma1[processedCount] = tiaoma;
                        neigoujia1[processedCount] = neigoujia;
                        jianyijia1[processedCount] = jianyijia;
                        caigoujia1[processedCount] = caigoujia;
                        zuixiao1[processedCount] = zuixiao;
                        zuida1[processedCount] = zuida;
                        kucun1[processedCount] = kucun;
                        pinpai1[processedCount] = pinpai;
                        candi1[processedCount] = candi;
                        leibei1[processedCount] = leibei;
                        guige1[processedCount] = guige;
                        zhuangtai1[processedCount] = zhuangtai;
                        baozhiqi1[processedCount] = baozhiqi;
                        xiaoliang1[processedCount] = xiaoliang;

                        processedCount++;
                        // The dialog closes after the last product is stored. With no
                        // "updateBtn" elements this loop never runs, and the finally block above
                        // closes it.
                        if (jiedian == processedCount)
                            waitingDialog.dismiss();
                    }
                }
            }
        }.start();
    }
    /**
     * Reads in 1024-byte chunks until read returns -1, then decodes the collected bytes with the
     * platform default charset; the stream is left open for the caller to close.
     */
    private String streamToStr(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bts = new byte[1024];
        int len = 0;
        while ((len = is.read(bts)) != -1) {
            baos.write(bts, 0, len);
        }
        return baos.toString();
    }
    /**
     * Takes a View, the signature Android uses for onClick handlers declared in layout XML; it
     * rebuilds the whole list from the arrays each time it is called.
     */
    public void main1(View v){
        SimpleAdapter simplead;
        List<Map<String,Object>> listems=new ArrayList<Map<String,Object>>();
        // Only the products stored so far are listed; before scraping starts the list is empty.
        for(int i=0;i<processedCount;i++){
            Map<String,Object> listem=new HashMap<String,Object>();
            listem.put("仓库",cangku1[i]);
            listem.put("名称",mingcheng1[i]);
            listem.put("条码",tiaoma1[i]);
            // Labelled values are built by string concatenation, so a field missing from the page
            // shows as the label followed by "null", for example "内购价：null".
            listem.put("内购价","内购价："+neigoujia1[i]);
            listem.put("建议价","建议价："+jianyijia1[i]);
            listem.put("采购价","采购价："+caigoujia1[i]);
            listem.put("最小购买数","最小购买数："+zuixiao1[i]);
            listem.put("最大购买数","最大购买数："+zuida1[i]);
            listem.put("库存","库存："+kucun1[i]);
            listem.put("品牌","品牌："+pinpai1[i]);
            listem.put("产地","产地："+candi1[i]);
            listem.put("类别",leibei1[i]);
            listem.put("状态",zhuangtai1[i]);
            listem.put("规格","规格："+guige1[i]);
            listem.put("保质期","保质期："+baozhiqi1[i]);
            listem.put("销量","销量："+xiaoliang1[i]);

            listems.add(listem);
        }
        // The key array and the view id array are matched by position: the first key fills
        // R.id.cangku, the second R.id.mingcheng, and so on through all sixteen.
        simplead= new SimpleAdapter(this,listems,R.layout.tiket_listview,
                new String[] {"仓库","名称","条码","内购价","建议价","采购价","最小购买数","最大购买数","库存","品牌","产地","类别","状态","规格","保质期","销量"},
                new int[]{R.id.cangku,R.id.mingcheng,R.id.tiaoma,R.id.neigoujia,R.id.jianyijia,R.id.caigoujia,R.id.zuixiao,R.id.zuida,R.id.kucun,R.id.pinpai,R.id.candi,R.id.leibei,R.id.zhuangtai,R.id.guige,R.id.baozhiqi,R.id.xiaoliang});
        ListView listView=(ListView)findViewById(R.id.list_view);

        listView.setAdapter(simplead);
    }

}
