/*
 * Robolectric tests of TransKeyCtrl built into a plain activity. The open helper builds the views
 * TransKeyCtrl needs and passes its options as intent extras. It records the done intent or a
 * cancel flag through the listener, then shows the keypad. The tap helper sends a down and an up
 * touch event to a key found in the shown keypad. The decrypted helper turns the done intent's
 * cipher data back into text with TransKeyCipher, using the secure key and the data length that
 * travel in the same intent.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The inline keypad as PayMentManual (card number) and AddAccountDialog (password) use it. */
@RunWith(RobolectricTestRunner.class)
public class TransKeyCtrlTest {
	/**
	 * The keypad view is placed in this container; tap takes its last child.
	 */
	private FrameLayout container;
	private TransKeyCtrl ctrl;
	private ImageButton clear;
	private Intent result;
	private boolean cancelled;

	/**
	 * keypadType selects the keypad shown, and inputType and maxLength go to TransKeyCtrl through
	 * the extras.
	 */
	private void open(int keypadType, int inputType, int maxLength) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		EditText edit = new EditText(activity);
		HorizontalScrollView scroll = new HorizontalScrollView(activity);
		LinearLayout images = new LinearLayout(activity);
		scroll.addView(images);
		clear = new ImageButton(activity);
		RelativeLayout balloon = new RelativeLayout(activity);
		container = new FrameLayout(activity);
		for (View v : new View[] { edit, scroll, clear, balloon, container }) root.addView(v);
		activity.setContentView(root);

		Intent options = new Intent(activity, TransKeyActivity.class);
		options.putExtra("mTK_keypadType", keypadType);
		options.putExtra("mTK_inputType", inputType);
		options.putExtra("mTK_maxLength", maxLength);
		options.putExtra("mTK_maxLengthMessage", "max");
		options.putExtra("mTK_showCursor", true);
		options.putExtra("mTK_SetEditCharReduceRate", 20);
		options.putExtra("mTK_SetKeypadMargin", 2);
		ctrl = new TransKeyCtrl(activity);
		ctrl.init(options, container, edit, scroll, images, clear, balloon);
		ctrl.setTransKeyListener(new ITransKeyActionListener() {
			public void done(Intent intent) { result = intent; }
			public void cancel(Intent intent) { cancelled = true; }
		});
		ctrl.showKeypad(keypadType);
	}

	/** Taps the key of the shown keypad that types the character, or that has the (negative) code. */
	private void tap(int charOrCode) {
		KeypadView pad = (KeypadView) container.getChildAt(container.getChildCount() - 1);
		Key key = find(pad, pad, charOrCode);
		// A down followed by an up is one tap on the key.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static Key find(KeypadView pad, ViewGroup group, int charOrCode) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Key) {
				int code = ((Key) v).keyCode;
				// Negative key codes are function keys and are matched as they are. Other codes
				// index transStringTable, and the character found there is compared.
				if (code < 0 ? code == charOrCode : pad.transStringTable[code] == charOrCode) return (Key) v;
			}
			else if (v instanceof ViewGroup) {
				Key key = find(pad, (ViewGroup) v, charOrCode);
				if (key != null) return key;
			}
		}
		return null;
	}

	/** Decrypts the result as PayMentManual and AddAccountDialog do. */
	private String decrypted() {
		TransKeyCipher cipher = new TransKeyCipher("SEED");
		cipher.setSecureKey(result.getByteArrayExtra("mTK_secureKey"));
		// The plain buffer is sized by mTK_dataLength, so the decrypted text has exactly the typed
		// length.
		byte[] plain = new byte[result.getIntExtra("mTK_dataLength", 0)];
		assertTrue(cipher.getDecryptCipherData(result.getStringExtra("mTK_cipherData"), plain));
		return new String(plain);
	}

	@Test
	public void numberPadGivesTheTypedDigitsUpToMaxLength() throws Exception {
		// With maxLength 4, the fifth digit is dropped and the "max" toast is shown; -5 ends input
		// and fires done, which hides the container.
		open(4, 0, 4);
		for (char c : "44129".toCharArray()) tap(c);
		tap(-5);
		assertEquals("4412", decrypted());
		String cipherHex = result.getStringExtra("mTK_cipherData");
		// The first two 16-byte blocks (32 hex characters each) of the cipher text must differ.
		assertNotEquals("the same key twice", cipherHex.substring(0, 32), cipherHex.substring(32, 64));
		assertEquals("max", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, container.getVisibility());
	}

	/** Delete on an empty field deletes nothing, the clear button empties it, and cancel (PayMentManual's close) hands back nothing. */
	@Test
	public void deleteOnEmptyClearAndCancel() throws Exception {
		open(4, 0, 4);
		// -8 on the empty field changes nothing; after the clear button empties "12", only "3"
		// remains.
		tap(-8);
		tap('1');
		tap('2');
		clear.performClick();
		tap(-8);
		tap('3');
		tap(-5);
		assertEquals("3", decrypted());

		// The result is reset so that the check after cancel shows that done was not called.
		result = null;
		ctrl.showKeypad(4);
		tap('9');
		// Passing false ends input through the cancel callback and hides the keypad.
		ctrl.finishTransKey(false);
		assertTrue(cancelled);
		assertNull(result);
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void qwertyPadShiftsSwitchesToSymbolsAndDeletes() throws Exception {
		// The QWERTY keypad (type 5, input type 2, up to 16 characters) must hand back Q typed
		// after -6 and ! typed after -2, with the 7 typed last.
		open(5, 2, 16);
		tap('p');
		tap('w');
		tap(-6);
		tap('Q');
		tap(-2);
		tap('!');
		tap(-3);
		tap(-4);
		tap(-8);
		tap('7');
		tap(-5);
		assertEquals("pwQ!7", decrypted());
	}
}
