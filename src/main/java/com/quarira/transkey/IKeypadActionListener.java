package com.quarira.transkey;

/**
 * Receives the touches of a keypad view's keys: onDrawPopup when a character key is pressed down
 * (null when the press is abandoned), onKey when a key is released.
 */
public interface IKeypadActionListener {
	void onKey(Key key);

	void onDrawPopup(Key key);
}
