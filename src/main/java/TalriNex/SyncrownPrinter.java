package TalriNex;

import android.content.Context;

/**
 * Base of the receipt and label printers: opens the port that its PORT_TYPE names and writes and
 * reads through it. Text is encoded with mLanguage.
 */
public class SyncrownPrinter {
	protected APort mPrinter;
	/**
	 * The model of the printer built last; the printers read its capabilities from here.
	 */
	public static SMP mSmp;
	protected String mLanguage = "EUC-KR";

	public SyncrownPrinter(Context context, Define.PORT_TYPE portType, Define.MODELS model) {
		mSmp = new SMP();
		mSmp.mPrinterModel = model;
		if (portType == Define.PORT_TYPE.WIFI) {
			mPrinter = new WifiPort(context, mSmp);
		} else if (portType == Define.PORT_TYPE.USB) {
			mPrinter = new USBPort(context, mSmp);
		} else {
			mPrinter = new BTPort(context, mSmp);
		}
	}

	// data is the port's address: a Bluetooth MAC, "ip,port" or the USB device name.
	public boolean OpenPort(String data) {
		return mPrinter.OpenPort(data);
	}

	public boolean ClosePort() {
		return mPrinter.ClosePort();
	}

	public boolean IsOpen() {
		return mPrinter.IsOpen();
	}

	public int WriteData(byte[] buffer, int size) {
		return mPrinter.WriteData(buffer, size);
	}

	public int ReadData(byte[] buffer, int offset, int size) {
		return mPrinter.ReadData(buffer, offset, size);
	}
}
