/*
 * Exercises the filter screen opened by the archive's 筛选, always reached through remembered(),
 * which starts the site. Filters or a typed barcode lead to a new archive list, and a tap on the
 * scan control opens CaptureActivity. A hand-made EAN-13 frame fed to the scanner's camera returns
 * as the barcode field's text.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DanganssActivityTest extends BackOfficeTest {

	private DanganssActivity search() throws InterruptedException {
		DanganActivity archive = remembered();
		App.click(archive, "筛选");
		return App.next(archive, DanganssActivity.class);
	}

	/** A finger put down on the view and lifted dx pixels to the right. */
	private static void touch(View view, int dx) {
		// All three events share one time stamp and are sent in a row: dx 0 makes a tap, and dx 20
		// a drag the screen must not treat as one.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchListsOnlyMatchingProducts() throws Exception {
		DanganssActivity search = search();
		((Spinner) search.findViewById(R.id.ClearEditText01)).setSelection(2); // 示例商贸酒水仓库
		// Idling lets the work queued by the selection run before the other filters are set.
		shadowOf(Looper.getMainLooper()).idle();
		App.type(search, R.id.mingchengeditText, "酒");
		App.click(search, "未上架");
		// Three filters combine (the warehouse, a name containing 酒 and the 未上架 state), leaving
		// one of the six products.
		App.click(search, "搜索");

		DanganActivity archive = App.next(search, DanganActivity.class);
		ListAdapter list = shown(archive);
		assertEquals(1, list.getCount());
		assertEquals("示例白酒", field(list, 0, R.id.mingcheng));
	}

	@Test
	public void searchAndScanWorkBeforeKitKat() throws Throwable {
		App.beforeKitKat(() -> {
			DanganssActivity search = search();
			touch(search.findViewById(R.id.saoyisao), 0);
			App.next(search, CaptureActivity.class);
			App.type(search, R.id.tiaomaeditText, "6902345678903");
			App.click(search, "搜索");
			assertEquals("示例白酒", field(shown(App.next(search, DanganActivity.class)), 0, R.id.mingcheng));
		});
	}

	@Test
	public void scannedCodeFillsTheBarcodeField() throws Exception {
		DanganssActivity search = search();
		touch(search.findViewById(R.id.saoyisao), 0);
		CaptureActivity capture = App.next(search, CaptureActivity.class);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Telling each registered callback that the surface exists makes CaptureActivity open the
		// camera and register for frames.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}

		Camera camera = capture.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The writer stretches the code to the preview size with identical rows, so every scan
		// line reads the same digits.
		BitMatrix code = new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, size.width, size.height);
		// NV21 needs width*height luminance bytes plus half as many chroma bytes, left at zero; a
		// 320x240 preview gives 76800 + 38400 = 115200.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			// Row-major: byte i is column i % width of row i / width; bars become 0 (dark) and
			// spaces become 255.
			frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(frame);

		// A read releases the camera, finishes the scanner and opens a search screen whose barcode
		// field holds the text.
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(capture.isFinishing());
		DanganssActivity result = App.next(capture, DanganssActivity.class);
		assertEquals("6901234567892", ((EditText) result.findViewById(R.id.tiaomaeditText)).getText().toString());
	}

	@Test
	public void dragOpensNoScanner() throws Exception {
		DanganssActivity search = search();
		touch(search.findViewById(R.id.saoyisao), 20);
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
