package com.quarira.transkey;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One key of a keypad view, showing its character's or its function's image. A press reports the
 * key's place to onDrawPopup (character keys), the release reports the key to onKey.
 */
public class Key extends ImageView {
	/** Drawable names of the function keys, by negative key code. */
	private static final String[] FUNCTION_IMAGES = { null, "transkey_key_switch", "transkey_key_symbol",
			"transkey_key_back", null, "transkey_key_done", "transkey_key_shift", null, "transkey_key_backspace" };

	public int keyCode;
	/** Screen x of the key's centre and y of its top, where the zoom popup is drawn. */
	public int iBallonX;
	public int iBallonY;
	/** Place of the key in its row, and its left and right screen x. */
	public int iColumIndex;
	public int iLeft;
	public int iRight;

	private final KeypadView m_keypad;

	Key(Context context, KeypadView keypad, int keyCode, int columIndex) {
		super(context);
		m_keypad = keypad;
		this.keyCode = keyCode;
		iColumIndex = columIndex;
		setClickable(true);
		String imageName;
		if (isCharacter()) {
			imageName = ITranskeyCommon.getImageName(keypad.keyPadType, keyCode);
			setBackgroundColor(0xFFECEFF1);
		}
		else {
			imageName = FUNCTION_IMAGES[-keyCode];
		}
		setImageResource(getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
	}

	private boolean isCharacter() {
		return keyCode >= 0 || keyCode == -4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		IKeypadActionListener listener = m_keypad.m_listener;
		if (listener == null || !isClickable()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int[] location = new int[2];
			getLocationOnScreen(location);
			iLeft = location[0];
			iRight = location[0] + getWidth();
			iBallonX = location[0] + getWidth() / 2;
			iBallonY = location[1];
			if (isCharacter()) {
				listener.onDrawPopup(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			listener.onDrawPopup(null);
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		m_keypad.m_listener.onKey(this);
		return true;
	}
}
