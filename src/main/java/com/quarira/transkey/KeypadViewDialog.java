package com.quarira.transkey;

import android.content.Context;

/** The keypad of TransKeyDialog, built for the width of its popup. */
public class KeypadViewDialog extends KeypadView {
	private final int m_popupWidth;

	public KeypadViewDialog(Context context, int keypadType, int lines, int realDataLength, boolean sequential, int popupWidth) {
		super(context, keypadType, lines, realDataLength, sequential);
		m_popupWidth = popupWidth;
	}

	public KeypadViewDialog(Context context, int keypadType, int lines, int realDataLength, boolean sequential,
			int line3Padding, boolean disableSymbol, int popupWidth, boolean resBtnSound) {
		super(context, keypadType, lines, realDataLength, sequential, line3Padding, disableSymbol, resBtnSound);
		m_popupWidth = popupWidth;
	}

	public float getKeypadWidth() {
		return m_popupWidth;
	}

	/** Scale of the key images at the popup width, for the images of the entered characters. */
	public float getEditCharScaleRate() {
		return scaleRate(m_popupWidth);
	}

	/** Whether the keypad type has keys. */
	public boolean isSupported() {
		return transStringTable != null;
	}
}
