/*
 * Tests the label-printer screen with Robolectric's Bluetooth shadows. Before each test one bonded
 * device named 标签机 is set up, the user signs in and the screen is opened from home's 打印. print()
 * lists the paired devices, picks the first one from the dialog, fills barcode, name and page
 * count, and taps 打印. sent() reads back what reached the device's socket.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanyadyActivityTest {
	private BluetoothDevice printer;
	private MainActivity home;
	private LanyadyActivity screen;

	@Before
	public void pairPrinterAndOpenScreen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("标签机");
		// Makes the bonded-device list hold just this printer, so item 0 in the picker is that
		// printer.
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		home = App.signIn("demo", "demo123");
		App.click(home, "打印");
		screen = App.next(home, LanyadyActivity.class);
	}

	/** Chooses the paired printer, fills the label and taps 打印; returns what reached the printer. */
	private String print(String code) throws Exception {
		return print(code, "2");
	}

	private String print(String code, String pages) throws Exception {
		App.click(screen, "已配对设备");
		assertTrue(((TextView) screen.findViewById(R.id.tvDevices)).getText().toString().contains("标签机:00:11:22:33:44:55"));
		screen.findViewById(R.id.selectAdress).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.type(screen, R.id.tiaoma, code);
		App.type(screen, R.id.mingcheng, "示例啤酒");
		// The page count ends up in the final command: "2" gives PRINT 1,2.
		App.type(screen, R.id.yeshu, pages);
		App.click(screen, "打印");
		return sent();
	}

	private String sent() throws Exception {
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		// available() sizes the buffer to everything written so far, which is read in one call;
		// when nothing was written the result is an empty string.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		// Decoded as GBK, so the Chinese text matches only if the screen wrote it in that
		// encoding.
		return new String(bytes, "GBK");
	}

	@Test
	public void printsEan13LabelWithItsDigits() throws Exception {
		String label = print("6901234567892");
		assertEquals("标签机(已连接)", ((TextView) screen.findViewById(R.id.lianjie)).getText().toString());
		// Setup commands end in \r\n, while the text lines checked below end in \n only; the
		// assertions pin both.
		assertTrue(label.startsWith("SIZE 30 mm, 20 mm\r\nGAP 2 mm, 0 mm\r\nSPEED 2\r\nDENSITY 12\r\nCLS\r\n"));
		assertTrue(label.contains("BARCODE 0,40,\"EAN13\",50,1,0,2,3,\"6901234567892\"\r\n"));
		assertTrue(label.contains("\"示 例 店\"\n"));
		assertTrue(label.contains(",\"示例啤酒\"\n"));
		assertTrue(label.contains(",\"6901234567892\"\n"));
		assertTrue(label.endsWith("PRINT 1,2\r\n"));
	}

	@Test
	public void otherLengthsPrintCode128WithoutDigits() throws Exception {
		// Twelve digits instead of thirteen switch the symbology from EAN13 to 128 and drop the
		// separate line of digits.
		String label = print("012345678905");
		assertTrue(label.contains("BARCODE 0,40,\"128\",50,1,0,2,3,\"012345678905\"\r\n"));
		assertTrue(label.contains(",\"示例啤酒\"\n"));
		assertFalse(label.contains(",\"012345678905\"\n"));
		assertTrue(label.endsWith("PRINT 1,2\r\n"));
	}

	@Test
	public void printsBeforeKitKat() throws Throwable {
		// The screen from setup was built at the real SDK level, so it is reopened inside the
		// lowered one.
		App.beforeKitKat(() -> {
			App.click(home, "打印");
			screen = App.next(home, LanyadyActivity.class);
			assertTrue(print("6901234567892").endsWith("PRINT 1,2\r\n"));
		});
	}

	@Test
	public void emptyPageCountPrintsNothing() throws Exception {
		assertFalse(print("6901234567892", "").contains("PRINT"));
		assertEquals("请输入页数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nothingIsSentBeforeAPrinterIsChosen() throws Exception {
		// With no printer chosen, tapping 打印 writes nothing at all.
		App.click(screen, "打印");
		assertEquals("", sent());
	}
}
