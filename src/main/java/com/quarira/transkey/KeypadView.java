package com.quarira.transkey;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.security.SecureRandom;

/**
 * A keypad of one type, built as rows of keys: 4 numbers, 5/6 qwerty lower/upper case, 7/8
 * alphabetical lower/upper case, 9 symbols. A character key's code is its index in the type's
 * STRING_TABLE (index 36 of type 5 is the space that the space key encodes); function keys have the
 * negative codes the controllers handle. Unless the keys are sequential, each row of characters gets
 * a blank key at a random place, so the keys stand elsewhere every time a keypad is built.
 */
public class KeypadView extends LinearLayout {
	static final int[] STRING_TABLE4 = codes("1234567890");
	static final int[] STRING_TABLE5 = codes("1234567890qwertyuiopasdfghjklzxcvbnm ");
	static final int[] STRING_TABLE6 = codes("1234567890QWERTYUIOPASDFGHJKLZXCVBNM");
	static final int[] STRING_TABLE7 = codes("1234567890abcdefghijklmnopqrstuvwxyz");
	static final int[] STRING_TABLE8 = codes("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	static final int[] STRING_TABLE9 = codes("1234567890!@#$%^&*()-_=+[]{};:'\",./?");

	/** Rows of each layout: table indexes from..to of the character keys, then the function keys. */
	private static final int[][] NUMBER_ROWS = { { 0, 5, -8 }, { 5, 10, -5 } };
	private static final int[][] LETTER_ROWS = { { 0, 10 }, { 10, 20 }, { 20, 29 }, { 29, 36 }, { 0, 0, -6, -2, -1, -4, -8, -5 } };
	private static final int[][] SYMBOL_ROWS = { { 0, 10 }, { 10, 20 }, { 20, 30 }, { 30, 36 }, { 0, 0, -3, -4, -8, -5 } };
	private static final int BLANK = Integer.MIN_VALUE;
	private static final int KEY_HEIGHT_DP = 44;

	static class KeypadProp {
		int m_height;
	}

	public int keyPadType;
	public int[] transStringTable;
	final KeypadProp m_kProp = new KeypadProp();
	IKeypadActionListener m_listener;

	private Key m_spaceKey;
	private int m_columns;
	private int m_imageWidth;

	public KeypadView(Context context, int keypadType, int lines, int realDataLength, boolean sequential) {
		this(context, keypadType, lines, realDataLength, sequential, 0, false, false);
	}

	/**
	 * The rows are fixed per type, so lines and realDataLength are not needed. The symbol key stays
	 * when symbols are disabled (the controller answers it), and the controller plays the key sounds.
	 */
	public KeypadView(Context context, int keypadType, int lines, int realDataLength, boolean sequential,
			int line3Padding, boolean disableSymbol, boolean resBtnSound) {
		super(context);
		keyPadType = keypadType;
		transStringTable = table(keypadType);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFF37474F);
		setPadding(0, 0, 0, line3Padding);
		if (transStringTable == null) {
			return;
		}

		int[][] rows = keypadType == 4 ? NUMBER_ROWS : keypadType == 9 ? SYMBOL_ROWS : LETTER_ROWS;
		int[][] rowCodes = new int[rows.length][];
		SecureRandom random = new SecureRandom();
		for (int r = 0; r < rows.length; r++) {
			int characters = rows[r][1] - rows[r][0];
			int blank = (sequential || characters == 0) ? -1 : random.nextInt(characters + 1);
			int[] keys = new int[characters + (blank < 0 ? 0 : 1) + rows[r].length - 2];
			int n = 0;
			for (int i = 0; i <= characters; i++) {
				if (i == blank) keys[n++] = BLANK;
				if (i < characters) keys[n++] = rows[r][0] + i;
			}
			for (int i = 2; i < rows[r].length; i++) keys[n++] = rows[r][i];
			rowCodes[r] = keys;
			m_columns = Math.max(m_columns, n);
		}

		int keyHeight = (int) (KEY_HEIGHT_DP * getResources().getDisplayMetrics().density);
		for (int[] keys : rowCodes) {
			LinearLayout row = new LinearLayout(context);
			row.setWeightSum(m_columns);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			for (int c = 0; c < keys.length; c++) {
				ImageView key;
				if (keys[c] == BLANK) {
					key = new ImageView(context);
					key.setBackgroundColor(0xFFB0BEC5);
				}
				else {
					key = new Key(context, this, keys[c], c);
					if (keys[c] == -4) m_spaceKey = (Key) key;
					if (keys[c] >= 0 && m_imageWidth == 0) m_imageWidth = key.getDrawable().getIntrinsicWidth();
				}
				// the space key takes the room that its row lacks
				LayoutParams params = new LayoutParams(0, keyHeight, keys[c] == -4 ? m_columns - keys.length + 1 : 1);
				params.setMargins(1, 1, 1, 1);
				row.addView(key, params);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		m_kProp.m_height = rowCodes.length * (keyHeight + 2) + line3Padding;
	}

	private static int[] codes(String characters) {
		int[] table = new int[characters.length()];
		for (int i = 0; i < table.length; i++) table[i] = characters.charAt(i);
		return table;
	}

	/** Character table of a keypad type, null for a type that has none. */
	static int[] table(int keypadType) {
		switch (keypadType) {
		case 4: return STRING_TABLE4;
		case 5: return STRING_TABLE5;
		case 6: return STRING_TABLE6;
		case 7: return STRING_TABLE7;
		case 8: return STRING_TABLE8;
		case 9: return STRING_TABLE9;
		default: return null;
		}
	}

	public void setKeypadActionListener(IKeypadActionListener listener) {
		m_listener = listener;
	}

	/** The space key, null on the number pad. */
	public ImageView getSpaceKey() {
		return m_spaceKey;
	}

	/** Ratio of the keys' width on screen to the key images' width (1 before the keypad is laid out). */
	public float getScaleRate() {
		return scaleRate(getWidth());
	}

	float scaleRate(int keypadWidth) {
		if (keypadWidth <= 0 || m_imageWidth <= 0) {
			return 1f;
		}
		return keypadWidth / (float) m_columns / m_imageWidth;
	}
}
