package com.mirenia.util;

import android.graphics.Bitmap;

public class ImageUtil {
	/** The bitmap scaled to the given size, smoothed. */
	public static Bitmap bitmapResize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
