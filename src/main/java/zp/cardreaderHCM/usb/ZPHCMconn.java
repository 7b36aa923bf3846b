package zp.cardreaderHCM.usb;

import android.hardware.usb.UsbDeviceConnection;

/**
 * USB connection to the HCM-3200 reader.
 */
public class ZPHCMconn {
	private UsbDeviceConnection connection;

	public void Close() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
