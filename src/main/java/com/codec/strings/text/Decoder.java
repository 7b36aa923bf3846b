package com.codec.strings.text;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class Decoder {
    public static String decode(String text) {
        return text;
    }
}
