/*
 * Every method checks BuildConfig.DEBUG before calling Log, so release builds neither log nor run
 * String.format. The one-argument and format forms use the tag "payat".
 */
package com.mirenia.util;

import android.util.Log;

import com.mirenia.payat.BuildConfig;

/** The app's logging facade over android.util.Log, silent in release builds. */
public class CustomLog {
	private static final String TAG = "payat";

	public static void d(String msg) { if (BuildConfig.DEBUG) Log.d(TAG, msg); }
	public static void d(String tag, String msg) { if (BuildConfig.DEBUG) Log.d(tag, msg); }
	/**
	 * Java picks the non-varargs overload first, so a call with exactly two Strings logs under a
	 * custom tag and does no formatting.
	 */
	public static void d(String format, Object... args) { if (BuildConfig.DEBUG) Log.d(TAG, String.format(format, args)); }

	public static void e(String msg) { if (BuildConfig.DEBUG) Log.e(TAG, msg); }
	public static void e(String tag, String msg) { if (BuildConfig.DEBUG) Log.e(tag, msg); }
	/**
	 * A Throwable as the second argument selects this overload, which logs the stack trace instead
	 * of formatting.
	 */
	public static void e(String msg, Throwable t) { if (BuildConfig.DEBUG) Log.e(TAG, msg, t); }
	public static void e(String format, Object... args) { if (BuildConfig.DEBUG) Log.e(TAG, String.format(format, args)); }

	public static void i(String msg) { if (BuildConfig.DEBUG) Log.i(TAG, msg); }
	public static void i(String tag, String msg) { if (BuildConfig.DEBUG) Log.i(tag, msg); }
	public static void i(String format, Object... args) { if (BuildConfig.DEBUG) Log.i(TAG, String.format(format, args)); }

	/**
	 * x writes at verbose level.
	 */
	public static void x(String msg) { if (BuildConfig.DEBUG) Log.v(TAG, msg); }
	public static void x(String msg, Throwable t) { if (BuildConfig.DEBUG) Log.v(TAG, msg, t); }
}
