package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Banner settings of the about screen (how many banners the config server lets it show, which one
 * was shown last), and hidden-string decoders that hand back the text they are given.
 */
public final class ConfigStrings {
    private static final String PREFS_NAME = "banner_config";
    private static final String KEY_COUNT = "count";
    private static final String KEY_INDEX = "index";

    public static String decodeString(String text) {
        return text;
    }

    public static String getString(String text) {
        return text;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // the config code of the server is the number of banners to show at once
    public static void applyConfig(Context context, int configCode) {
        prefs(context).edit().putInt(KEY_COUNT, configCode).apply();
    }

    public static int getCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    // index of the banner shown first last time, -1 before any
    public static int getIndex(Context context) {
        return prefs(context).getInt(KEY_INDEX, -1);
    }

    public static void setIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_INDEX, index).apply();
    }
}
