/*
 * Runs the app under Robolectric as a user would. Every screen is built from an intent the app
 * really started, so its extras arrive as the app set them. Controls are found by the text they
 * show. awaitWork joins the app's own threads before draining the main looper, and beforeKitKat
 * lowers SDK_INT only while the given steps run.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a person would, from its launcher. */
final class App {

	/** The launcher's screen, started as the device starts it. */
	static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Fails unless the manifest declares a launcher activity.
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(start);
	}

	/** Signs in on the launcher's screen and returns the home screen it opens. */
	static MainActivity signIn(String account, String password) {
		Activity login = launch();
		type(login, R.id.zhanghao, account);
		type(login, R.id.mima, password);
		click(login, "登录");
		return next(login, MainActivity.class);
	}

	/** The screen that {@code from} opened last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the started intent, so each start can be followed only once; the result is null
		// when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return expected.cast(start(intent));
	}

	private static Activity start(Intent intent) {
		try {
			// Needs an explicit intent, since the class is taken from its component.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create through resume and makes the window visible, so views and
			// listeners exist; the intent given here becomes getIntent().
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the work that the app's screens started on their own threads, then for the main thread. */
	static void awaitWork() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class lies in this package are joined, such as anonymous Thread
			// subclasses in the activities; a plain java.lang.Thread running a Runnable is not
			// waited for.
			if (thread.getClass().getName().startsWith(App.class.getPackage().getName())) {
				thread.join(20000);
			}
		}
		// Drained after the joins, so the tasks those threads posted to the main looper already
		// exist and run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the steps as on Android 4.3, the release before KitKat, then restores the release. */
	static void beforeKitKat(ThrowingRunnable steps) throws Throwable {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		try {
			steps.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the control showing this text, anywhere in the window (title bar included). */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no control shows " + text, view != null);
		view.performClick();
	}

	private static View find(View view, String text) {
		// An EditText is a TextView too, so a field holding the same text also matches; the first
		// match in depth-first order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
