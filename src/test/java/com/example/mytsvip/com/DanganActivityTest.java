/*
 * Checks the archive screen against the BackOffice data. It covers all six products with their
 * labelled fields, an empty list and toast for a wrong password, a closed dialog and toast when
 * the site is unreachable, and a later visit through 档案 that lists everything after a remembered
 * login.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DanganActivityTest extends BackOfficeTest {

	@Test
	public void listsEveryProductWithItsFields() throws Exception {
		site.start();
		ListAdapter list = shown(archive("demo", "demo123"));
		assertEquals(6, list.getCount());
		assertEquals("示例啤酒", field(list, 0, R.id.mingcheng));
		assertEquals("6901234567892", field(list, 0, R.id.tiaoma));
		assertEquals("示例商贸酒水仓库", field(list, 0, R.id.cangku));
		assertEquals("内购价：3.50", field(list, 0, R.id.neigoujia));
		assertEquals("最大购买数：24", field(list, 0, R.id.zuida));
		assertEquals("酒水", field(list, 0, R.id.leibei));
		assertEquals("未上架", field(list, 1, R.id.zhuangtai));
		assertEquals("示例纸巾", field(list, 5, R.id.mingcheng));
	}

	@Test
	public void wrongPasswordListsNothing() throws Exception {
		site.start();
		// A null adapter means the list view was never given one.
		assertNull(shown(archive("demo", "wrong")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void siteDownClosesTheDialogAndSaysSo() throws Exception {
		site.start();
		// Starting and then stopping closes the listening socket, so the connection is refused; a
		// server that is bound but never started would accept the connection and never answer.
		site.stop(0);
		archive("demo", "demo123");
		App.awaitWork();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedLoginSignsInLater() throws Exception {
		// Only the saved login carries over; the next sign-in builds a fresh home and a fresh
		// archive.
		remembered();
		MainActivity home = App.signIn("demo", "demo123");
		App.click(home, "档案");
		assertEquals(6, shown(App.next(home, DanganActivity.class)).getCount());
	}
}
