package com.quarira.transkey;

/**
 * State of one secure input field: the options read from the Intent and the input so far. The input
 * is kept only as cipherData (one encrypted 16-byte block per character) and one dummy character per
 * key in dummyValues.
 */
public class TransKeyViewData {
	int ckKeypadType;
	int ckPrevKeypadType;
	int curKeypadIndex;
	int inputType;
	int maxLength;
	int minLength;
	int useUniqueId;
	int hintSize;
	int line3Padding;
	int editCharReduceRate;
	int realDataLength;

	boolean bDisableSymbol;
	boolean bDisableSpace;
	boolean bSequential;
	boolean showCursor;
	boolean bResBtnSound;
	boolean bInputImageDefaultAsterisk;

	String label;
	String strHint;
	String strMaxLengthMessage;
	String strMinLengthMessage;
	String bDisableSymbolMessage;
	String dummyValues = "";

	byte[] cipherData;

	/** The character table of the keypad the input started on. */
	int[][] transStringTable = new int[1][];
}
