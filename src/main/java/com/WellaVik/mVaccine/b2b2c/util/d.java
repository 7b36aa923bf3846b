package com.WellaVik.mVaccine.b2b2c.util;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class d {
    public static String L(String text) {
        return text;
    }
}
