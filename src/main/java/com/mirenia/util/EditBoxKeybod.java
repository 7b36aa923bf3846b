package com.mirenia.util;

import android.app.Activity;
import android.view.View;

/**
 * An empty view laid over the whole screen: when the soft keyboard opens or closes, the window
 * (and so this view) shrinks or grows by the keyboard's height, and the listeners hear of it.
 */
public class EditBoxKeybod extends View {
	public interface OnShownKeyboardListener {
		void onShowSoftKeyboard();
	}

	public interface OnHiddenKeyboardListener {
		void onHiddenSoftKeyboard();
	}

	/** Less than this change of height (in dp) is no keyboard, e.g. a status bar. */
	private static final int KEYBOARD_MIN_DP = 100;

	private OnShownKeyboardListener shownListener;
	private OnHiddenKeyboardListener hiddenListener;

	public EditBoxKeybod(Activity activity) {
		super(activity);
	}

	public void setOnShownKeyboard(OnShownKeyboardListener listener) {
		shownListener = listener;
	}

	public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
		hiddenListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout, or a turn of the screen, is no keyboard.
		if (oldh == 0 || w != oldw) {
			return;
		}
		int min = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > min && shownListener != null) {
			shownListener.onShowSoftKeyboard();
		} else if (h - oldh > min && hiddenListener != null) {
			hiddenListener.onHiddenSoftKeyboard();
		}
	}
}
