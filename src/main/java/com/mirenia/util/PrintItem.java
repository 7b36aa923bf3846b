/*
 * Holds one line of printer text and its alignment, 0 to 2 for left, center and right.
 */
package com.mirenia.util;

/*
 * 프린터헬퍼 related to printer payment
 * */
public class PrintItem {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public int align = ALIGN_LEFT;
    public String text = "";

    public PrintItem(int align, String text) {
        this.text = text;
        this.align = align;
    }
}
