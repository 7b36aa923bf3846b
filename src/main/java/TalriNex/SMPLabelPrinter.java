/*
 * Builds a label job as text commands and sends it through WriteData. The setters store header
 * lines and addObj queues items. print writes the header, then CLS, then every non-bitmap item in
 * list order; next it sends each bitmap's command text, its raw bytes and a newline, and last
 * PRINT with the copy count. All text is encoded with the charset named by mLanguage. The items
 * and header lines persist between print calls until clearObject or the setters change them.
 */
package TalriNex;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import TalriNex.Define.MODELS;
import TalriNex.Define.OBJ_TYPE;
import TalriNex.Define.PORT_TYPE;

public class SMPLabelPrinter extends SyncrownPrinter {
   /**
    * Header lines stay empty until set, yet print still writes a newline for each empty one.
    */
   private String mSize = "";
	private String mGap = "";
	private String mBLine = "";
	/**
	 * Direction and density start with default lines, and clearObject does not reset them.
	 */
	private String mDirection = "DIRECTION 0";
	private String mDensity = "DENSITY 8";
	private String mFormFeed = "";
	private String mHome = "";
	private String mMainString = "";
	private ArrayList<SMPLabelObject> mObjects = new ArrayList<SMPLabelObject>();
	/**
	 * Label size in mm, passed to every getPrintData call so positions can be mapped in dots.
	 */
	int mSizeWidth, mSizeHeight;

	public SMPLabelPrinter(Context context, PORT_TYPE portType,
			MODELS printerModel) {
		super(context, portType, printerModel);

	}

	// size : mm
	public boolean setSize(int width, int height) {
		// setSize(40, 30) gives SIZE 40 mm, 30 mm and lets getPosition work on 320 by 240 dots.
		mSize = "SIZE " + width + " mm, " + height + " mm";
		mSizeWidth = width;
		mSizeHeight = height;
		return true;
	}

	// height : mm
	public boolean setGap(int height, int offset) {

		mGap = "GAP " + height + " mm, " + offset + " mm";
		return true;
	}

	// height : mm
	public boolean setBLine(int height, int offset) {

		mBLine = "BLINE " + height + " mm, " + offset + " mm";
		return true;
	}

	// mirror : 0 or 1
	public boolean setDirection(int direction, int mirror) {

		// Only mirror is checked; a rejected call keeps the previous line and returns false.
		if (mirror == 0 || mirror == 1) {
			mDirection = "DIRECTION " + direction + ", " + mirror;
			return true;
		}

		return false;
	}

	// level : 0~15
	public boolean setDensity(int level) {

		// Both ends are inclusive, and a level out of range keeps the previous density.
		if (level >= 0 && level <= 15) {
			mDensity = "DENSITY " + level;
			return true;
		}
		return false;
	}

	public void setFormFeed() {

		// Once set, the form-feed and home lines go into every later print, and nothing here
		// clears them.
		mFormFeed = "FORMFEED\n";
	}

	public void setHome() {

		mHome = "HOME\n";
	}

	public void addObj(SMPLabelObject smpLabelObject) {
		mObjects.add(smpLabelObject);
	}

	/**
	 * Clears the items and the size, gap and bline lines, but mSizeWidth and mSizeHeight keep
	 * their old values.
	 */
	public void clearObject() {
		mObjects.clear();
		mMainString = "";
		mSize = "";
		mGap = "";
		mBLine = "";
	}

	/**
	 * Print Labels.
	 * <p>
	 *
	 * Description: 1) Prints the format configured. 2) The printer will print
	 * the number of copies set by <i>copies</i><br>
	 * parameter. 3) The <i>PRINT</i> command should come after all the<br>
	 * format settings, such as <i>CLS</i>, BITMAP, QRCODE and<br>
	 * BARCODE. 4) The related settings for the <i>PRINT</i> command are
	 * issued by the<br>
	 * <i>SIZE</i>, <i> GAP</i> or <i>BLINE</i> command. The density is set by the
	 * <i>DENSITY</i><br>
	 * command.
	 *
	 * @param copies
	 *            Print how many copies of the label.
	 *
	 */
	public void print(int copies) {

		byte[] n1 = null;
		mMainString = "";
		mMainString += "" + mSize + "\n";
		mMainString += "" + mGap + "\n";
		mMainString += "" + mBLine + "\n";
		mMainString += "" + mDirection + "\n";
		mMainString += "" + mDensity + "\n";
		mMainString += "" + mFormFeed;
		mMainString += "" + mHome;
		// CLS follows the header and comes before any item line.
		mMainString += "" + "CLS\n";

		// Each type tag picks the cast, and BITMAP items match none of these tests, so they wait
		// for the second loop.
		for (int i = 0; i < mObjects.size(); i++) {
			SMPLabelObject mSMPLabelObject = mObjects.get(i);
			if (mSMPLabelObject.type.equals(OBJ_TYPE.TEXT)) {
				mMainString += ((SMPLabelText) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
			if (mSMPLabelObject.type.equals(OBJ_TYPE.QRCODE)) {
				mMainString += ((SMPLabelQRCode) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
			if (mSMPLabelObject.type.equals(OBJ_TYPE.BAR)) {
				mMainString += ((SMPLabelBar) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
			if (mSMPLabelObject.type.equals(OBJ_TYPE.BOX)) {
				mMainString += ((SMPLabelBox) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
			if (mSMPLabelObject.type.equals(OBJ_TYPE.BARCODE)) {
				mMainString += ((SMPLabelBarcode) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
			if (mSMPLabelObject.type.equals(OBJ_TYPE.REVERS)) {
				mMainString += ((SMPLabelReverse) mSMPLabelObject).getPrintData(mSizeWidth, mSizeHeight);
			}
		}
		Log.d("SMPLabelPrinter", mMainString);
		try {
			// If the charset name is unsupported, n1 stays null and this block is not written.
			n1 = mMainString.getBytes(mLanguage);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			n1 = null;
		}

		if (n1 != null) {
			WriteData(n1, n1.length);
		}
		mMainString = "";



		// Each bitmap goes out as its command text, then its raw bytes, then a newline, so the
		// binary data follows the text that introduces it.
		for (int i = 0; i < mObjects.size(); i++) {
			SMPLabelObject mSMPLabelObject = mObjects.get(i);
			if (mSMPLabelObject.type.equals(OBJ_TYPE.BITMAP)) {
				SMPLabelBitmap smpBitmap = (SMPLabelBitmap) mSMPLabelObject;


				mMainString = smpBitmap.getPrintData(mSizeWidth, mSizeHeight);
				Log.d("SMPLabelPrinter", mMainString);
				try {
					n1 = mMainString.getBytes(mLanguage);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (n1 != null) {
					WriteData(n1, n1.length);
				}

				byte[] n = smpBitmap.getBitmapData();
				if (n != null) {
					WriteData(n, n.length);
					Log.d("SMPLabelPrinter", "bitmap len = " + n.length);
					String enter = "\n";
					try {
						WriteData(enter.getBytes(mLanguage), (enter.getBytes(mLanguage)).length);
					}catch(UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}




		mMainString = "";
		// PRINT comes last, so print(2) ends the job with PRINT 2.
		mMainString += "PRINT " + copies + "\n";
		Log.d("SMPLabelPrinter", mMainString);

		try {
			n1 = mMainString.getBytes(mLanguage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (n1 != null) {
			WriteData(n1, n1.length);
		}
	}

	/**
	 * Sends FEED with the dot count at once, outside any print job.
	 */
	public void feed(int dot){

		String feedStr = "FEED " + dot + "\n";

		try {
			WriteData (feedStr.getBytes(mLanguage), (feedStr.getBytes(mLanguage)).length);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends BACKFEED at once, in the same way as feed.
	 */
	public void backfeed(int dot){
		String backStr = "BACKFEED " + dot + "\n";

		try {
			WriteData (backStr.getBytes(mLanguage), (backStr.getBytes(mLanguage)).length);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
