/*
 * A KeypadViewDialog under its own type for the popover keypad; both constructors pass their
 * arguments through unchanged, so the popup width they keep drives getKeypadWidth and
 * getEditCharScaleRate.
 */
package com.quarira.transkey;

import android.content.Context;

/** The keypad of TransKeyPopOver, built for the width of its popover. */
public class KeypadViewPopover extends KeypadViewDialog {
	public KeypadViewPopover(Context context, int keypadType, int lines, int realDataLength, boolean sequential, int popupWidth) {
		super(context, keypadType, lines, realDataLength, sequential, popupWidth);
	}

	public KeypadViewPopover(Context context, int keypadType, int lines, int realDataLength, boolean sequential,
			int line3Padding, boolean disableSymbol, int popupWidth, boolean resBtnSound) {
		super(context, keypadType, lines, realDataLength, sequential, line3Padding, disableSymbol, popupWidth, resBtnSound);
	}
}
