package com.WellaVik.mVaccine.b2b2c.util;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class TextDecoder {
    public static String decode(String text) {
        return text;
    }
}
