package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backoffice.BackOffice;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DanganActivityTest {
	private HttpServer site;

	@Before
	public void bindSite() throws Exception {
		site = BackOffice.create(80, Paths.get("stubs/backoffice"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/** Opens the archive from home's 上传 button with the signed-in account. */
	static DanganActivity archive(String account, String password) {
		MainActivity home = App.signIn(account, password);
		home.findViewById(R.id.button5).performClick();
		return App.next(home, DanganActivity.class);
	}

	/** Taps 显示 once the archive has read the site, and returns the list's adapter. */
	static ListAdapter shown(DanganActivity archive) throws InterruptedException {
		App.awaitWork();
		App.click(archive, "显示");
		return ((ListView) archive.findViewById(R.id.list_view)).getAdapter();
	}

	/** An archive whose 记住密码 was ticked while its sign-in waited for the site, which then starts. */
	static DanganActivity remembered(HttpServer site) throws InterruptedException {
		DanganActivity archive = archive("demo", "demo123");
		archive.findViewById(R.id.cb_auto).performClick();
		site.start();
		App.awaitWork();
		return archive;
	}

	static String field(ListAdapter list, int row, int id) {
		View view = list.getView(row, null, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryProductWithItsFields() throws Exception {
		site.start();
		ListAdapter list = shown(archive("demo", "demo123"));
		assertEquals(6, list.getCount());
		assertEquals("示例啤酒", field(list, 0, R.id.mingcheng));
		assertEquals("6901234567892", field(list, 0, R.id.tiaoma));
		assertEquals("示例商贸酒水仓库", field(list, 0, R.id.cangku));
		assertEquals("内购价：3.50", field(list, 0, R.id.neigoujia));
		assertEquals("未上架", field(list, 1, R.id.zhuangtai));
		assertEquals("示例纸巾", field(list, 5, R.id.mingcheng));
	}

	@Test
	public void wrongPasswordListsNothing() throws Exception {
		site.start();
		assertNull(shown(archive("demo", "wrong")));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedLoginSignsInLater() throws Exception {
		remembered(site);
		MainActivity home = App.signIn("", "");
		App.click(home, "档案");
		assertEquals(6, shown(App.next(home, DanganActivity.class)).getCount());
	}
}
