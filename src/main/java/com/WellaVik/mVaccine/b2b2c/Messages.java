package com.WellaVik.mVaccine.b2b2c;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class Messages {
    public static String getMessage(String text) {
        return text;
    }
}
