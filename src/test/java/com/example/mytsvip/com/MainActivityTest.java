/*
 * Tests the home screen without binding the back office. It covers which account home shows, the
 * screens its buttons open, and the hidden admin entry behind three taps and a password dialog. It
 * also covers the title-bar 返回 buttons through the printer, archive and filter screens, and the
 * first back press, which only warns. admin() signs in with password x; the account is what the
 * admin tests vary.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String account(MainActivity home) {
		return ((TextView) home.findViewById(R.id.zhanghao)).getText().toString();
	}

	@Test
	public void showsSavedAccountElseSignedInOne() {
		assertEquals("demo", account(App.signIn("demo", "demo123")));

		// A USER_NAME saved in the userInfo preferences wins over the signed-in account; commit()
		// writes it before the next sign-in builds a new home.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", "cangku").commit();
		assertEquals("cangku", account(App.signIn("demo", "demo123")));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity home = App.signIn("demo", "demo123");
		home.findViewById(R.id.button2).performClick();
		// button2 opens AboutusActivity carrying the signed-in account as zhanghao1.
		assertEquals("demo", App.next(home, AboutusActivity.class).getIntent().getStringExtra("zhanghao1"));
		App.click(home, "应用");
		App.next(home, YingyongActivity.class);
	}

	/** Three quick taps on the hidden control, then the password typed into the dialog, if one opens. */
	private static MainActivity admin(String account, String password) {
		MainActivity home = App.signIn(account, "x");
		for (int i = 0; i < 3; i++) {
			// Three performClick calls in one instant count as quick taps.
			home.findViewById(R.id.hide).performClick();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog means the account was refused before any password was asked.
		if (dialog != null) {
			((EditText) dialog.findViewById(R.id.caojimima)).setText(password);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs what the dialog's button posted before the caller looks for a started screen.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	@Test
	public void hiddenAdminEntry() {
		App.next(admin("demomanager", "ADMIN_PASSWORD_PLACEHOLDER"), AdminActivity.class);

		assertNull(shadowOf(admin("demomanager", "admin")).getNextStartedActivity());
		assertEquals("管理员密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherAccountHasNoAdminRight() {
		MainActivity home = admin("demo", "ADMIN_PASSWORD_PLACEHOLDER");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("此账号没有权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleBarBackButtonsCloseTheirScreens() throws Exception {
		MainActivity home = App.signIn("demo", "demo123");
		App.click(home, "打印");
		LanyadyActivity printer = App.next(home, LanyadyActivity.class);
		App.click(printer, "返回");
		assertTrue(printer.isFinishing());

		home.findViewById(R.id.button5).performClick();
		DanganActivity archive = App.next(home, DanganActivity.class);
		App.click(archive, "筛选");
		DanganssActivity search = App.next(archive, DanganssActivity.class);
		App.click(search, "返回");
		assertTrue(search.isFinishing());
		App.click(archive, "返回");
		assertTrue(archive.isFinishing());
		// Lets the archive's background work finish within this test.
		App.awaitWork();
	}

	@Test
	public void firstBackPressAsksForASecond() {
		MainActivity home = App.signIn("demo", "demo123");
		// Only a key-down is sent; the first press warns and leaves home open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}
