package com.WellaVik.mVaccine.b2b2c.util;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class ConfigKeys {
    public static String decodeKey(String text) {
        return text;
    }

    public static String getKey(String text) {
        return text;
    }
}
