/*
 * A black image view that switches between visible and invisible every 500 ms while it is attached
 * to a window.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/** The blinking cursor behind the entered characters. */
public class CursorView extends ImageView {
	private static final int BLINK_MS = 500;

	/**
	 * The runnable posts itself again after each switch, so one post at attach keeps the blinking
	 * going.
	 */
	private final Runnable m_blink = new Runnable() {
		@Override
		public void run() {
			setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
			postDelayed(this, BLINK_MS);
		}
	};

	public CursorView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(m_blink, BLINK_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending blink ends the loop with the attachment; the next attach starts it
		// again.
		removeCallbacks(m_blink);
		super.onDetachedFromWindow();
	}
}
