package com.WellaVik.mVaccine.b2b2c;

/**
 * Hidden-string decoder: the strings stay hidden, so the text given is handed back as it is.
 */
public final class r {
    public static String anyValidIdentifierName(String text) {
        return text;
    }
}
