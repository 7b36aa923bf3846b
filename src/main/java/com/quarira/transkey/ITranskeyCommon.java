package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

/** Helpers shared by the inline, dialog and popover keypads. */
public interface ITranskeyCommon {
	/**
	 * Name of the drawable that shows a character key, as the input field shows it: letters by their
	 * place in the alphabet, digits and key indexes 10..20 by key index, other symbols by key index
	 * (less 11 from index 21 on), space as transkey_input_eng_26.
	 */
	static String getImageName(int keypadType, int keyCode) {
		if (keyCode == -4) {
			return "transkey_input_eng_26";
		}
		char c = (char) TransKeyCipher.DEC_WORD(KeypadView.table(keypadType)[keyCode]);
		if (Character.isLowerCase(c)) {
			return TransKeyCtrl.KEY_PRE_STRING_INPUT[0] + (c - 'a');
		}
		if (Character.isUpperCase(c)) {
			return TransKeyCtrl.KEY_PRE_STRING_INPUT[1] + (c - 'A');
		}
		if (Character.isDigit(c) || (keyCode >= 10 && keyCode < 21)) {
			return TransKeyCtrl.KEY_PRE_STRING_INPUT[2] + keyCode;
		}
		return TransKeyCtrl.KEY_PRE_STRING_INPUT[3] + (keyCode >= 21 ? keyCode - 11 : keyCode);
	}

	/** The device's Android ID. */
	static String GetUniqueID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
