package TalriNex;

import android.graphics.Bitmap;
import android.graphics.Color;

import TalriNex.Define.BITMAP_MODE;
import TalriNex.Define.OBJ_TYPE;

public class SMPLabelBitmap extends SMPLabelObject {
	private Bitmap bitmap;
	private BITMAP_MODE mode;

	public SMPLabelBitmap(int x, int y, Bitmap bitmap, BITMAP_MODE mode) {
		this.type = OBJ_TYPE.BITMAP;
		this.x = x;
		this.y = y;
		this.bitmap = bitmap;
		this.mode = mode;
		this.width = (bitmap.getWidth() + 7) / 8;
		this.height = bitmap.getHeight();
	}

	/**
	 * The BITMAP line up to its data: the width is in bytes (8 dots each) and the height in dots.
	 */
	public String getPrintData(int all_width, int all_height) {
		return "BITMAP " + getPosition(all_width, all_height) + width + ", " + height + ", "
				+ mode.getValue() + ", ";
	}

	/**
	 * One bit a dot, row after row, the first dot in the high bit: a dark dot is a 0 bit, a light
	 * one a 1 bit.
	 */
	public byte[] getBitmapData() {
		byte[] data = new byte[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width * 8; col++) {
				boolean dark = false;
				if (col < bitmap.getWidth()) {
					int p = bitmap.getPixel(col, row);
					dark = Color.alpha(p) > 127 && Color.red(p) + Color.green(p) + Color.blue(p) < 384;
				}
				if (!dark) {
					data[row * width + col / 8] |= (byte) (0x80 >> (col % 8));
				}
			}
		}
		return data;
	}
}
