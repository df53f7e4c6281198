package io.vov.utils;

/**
 * Formatted logging to android.util.Log under one tag: the message is a String.format pattern.
 */
public class Log {
	public static final String TAG = "Vitamio";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, String.format(msg, args));
	}

	public static void i(String msg, Object... args) {
		android.util.Log.i(TAG, String.format(msg, args));
	}
}
