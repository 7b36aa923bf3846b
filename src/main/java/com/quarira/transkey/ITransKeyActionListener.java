package com.quarira.transkey;

import android.content.Intent;

/**
 * Receives the result of a secure keypad. The Intent carries the mTK_* result extras: the encrypted
 * input, the dummy text, the secure key and the number of characters.
 */
public interface ITransKeyActionListener {
	void done(Intent intent);

	void cancel(Intent intent);
}
