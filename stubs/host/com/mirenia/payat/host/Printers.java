/*
 * Stand-in for the Bluetooth receipt printers (the SPP-R200II with its card reader, driven through the
 * Bixolon SDK stand-in, and the SMP-M200/M201/M240L), among the devices paired with the phone that
 * BluetoothDevices holds: a serial (RFCOMM) connection to a printer switched off fails, as
 * ShadowPrinterDevice has it. An SMP printer reads the commands sent on its connection as the printer
 * does (ESC @, ESC a, ESC 2/3, ESC * bit images, LF, ESC J) and keeps each receipt's picture, up to its
 * feed, in printed.
 *
 *     BixolonPrinter.swipe(track2);   Printers.switchOff(Printers.SMP_M240L);   ... Printers.printed
 */
package com.mirenia.payat.host;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printers {
	public static final String SPP_R200II = BluetoothDevices.PAIRED[1][1];
	public static final String SMP_M240L = BluetoothDevices.PAIRED[2][1];
	/** The dots of a line of the SMP printers' head. */
	static final int WIDTH = 384;

	/** The receipts that the SMP printers printed, oldest first. */
	public static final List<Bitmap> printed = Collections.synchronizedList(new ArrayList<Bitmap>());

	/** Switches the printer off: connections to it fail (until the next test's devices). */
	public static void switchOff(String address) {
		((ShadowPrinterDevice) Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))).off = true;
	}

	/** An SMP printer reading the command stream of one connection until it ends. */
	static void serve(InputStream stream) {
		Thread printer = new Thread(() -> {
			DataInputStream in = new DataInputStream(stream);
			List<boolean[]> paper = new ArrayList<>();
			int align = 0;
			int spacing = 30;
			int y = 0;
			try {
				for (int b = in.read(); b >= 0; b = in.read()) {
					if (b == 0x0A) {
						y += spacing;
					} else if (b == 0x1B) {
						int command = in.read();
						if (command == '@') {
							align = 0;
							spacing = 30;
						} else if (command == 'a') {
							align = in.read();
						} else if (command == '2') {
							spacing = 30;
						} else if (command == '3') {
							spacing = in.read();
						} else if (command == '*') {
							int pins = in.read() == 33 ? 24 : 8;
							int width = in.read() | in.read() << 8;
							int x0 = align == 1 ? (WIDTH - width) / 2 : align == 2 ? WIDTH - width : 0;
							while (paper.size() < y + pins) {
								paper.add(new boolean[WIDTH]);
							}
							for (int x = 0; x < width; x++) {
								for (int row = 0; row < pins; row += 8) {
									int dots = in.read();
									for (int bit = 0; bit < 8; bit++) {
										paper.get(y + row + bit)[x0 + x] |= (dots & 0x80 >> bit) != 0;
									}
								}
							}
						} else if (command == 'J') {
							y += in.read();
							printed.add(picture(paper, y));
							paper.clear();
							y = 0;
						}
					}
				}
			} catch (IOException e) {
				// the connection closed
			}
		});
		printer.setDaemon(true);
		printer.start();
	}

	private static Bitmap picture(List<boolean[]> paper, int height) {
		Bitmap picture = Bitmap.createBitmap(WIDTH, Math.max(height, 1), Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int y = 0; y < Math.min(height, paper.size()); y++) {
			for (int x = 0; x < WIDTH; x++) {
				if (paper.get(y)[x]) {
					picture.setPixel(x, y, Color.BLACK);
				}
			}
		}
		return picture;
	}
}
