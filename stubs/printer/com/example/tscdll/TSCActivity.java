/*
 * Stand-in for the label printer maker's SDK class com.example.tscdll.TSCActivity, which no
 * registry serves. It holds only the members that LanyadyActivity calls, written from those calls:
 * openport opens a Bluetooth serial-port (RFCOMM) connection to the printer, and the other calls
 * write TSPL commands to it. The printer itself is the device (under Robolectric, the host's
 * Bluetooth shadows).
 */
package com.example.tscdll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TSCActivity {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private OutputStream out;

	/** Connects to the printer at this Bluetooth address; commands sent before it go nowhere. */
	public void openport(String mac) {
		try {
			BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
					.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			out = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Label size and gap in mm, print speed, density, sensor (0 gap, else black mark). */
	public void setup(int width, int height, int speed, int density, int sensor, int sensorDistance,
			int sensorOffset) {
		send("SIZE " + width + " mm, " + height + " mm\r\n"
				+ (sensor == 0 ? "GAP " : "BLINE ") + sensorDistance + " mm, " + sensorOffset + " mm\r\n"
				+ "SPEED " + speed + "\r\nDENSITY " + density + "\r\n");
	}

	public void clearbuffer() {
		send("CLS\r\n");
	}

	public void barcode(int x, int y, String type, int height, int readable, int rotation, int narrow,
			int wide, String code) {
		send("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + readable + "," + rotation
				+ "," + narrow + "," + wide + ",\"" + code + "\"\r\n");
	}

	/** Prints the label: sets of labels, copies of each. */
	public void printlabel(int sets, int copies) {
		send("PRINT " + sets + "," + copies + "\r\n");
	}

	/** Writes the bytes to the printer as they are. */
	public void sendcommand(byte[] command) {
		if (out == null) {
			return;
		}
		try {
			out.write(command);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(String command) {
		sendcommand(command.getBytes(StandardCharsets.US_ASCII));
	}
}
