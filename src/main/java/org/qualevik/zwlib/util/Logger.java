/*
 * Thin wrappers over android.util.Log; none of them checks DEBUG, so callers test it themselves
 * before building costly messages, as HttpReader does.
 */
package org.qualevik.zwlib.util;

import android.util.Log;

/**
 * Log output with one debug switch, DEBUG, which setEnabled sets.
 */
public class Logger {
	/**
	 * Public and mutable; callers read it directly.
	 */
	public static boolean DEBUG = false;

	public static void setEnabled(boolean on) {
		DEBUG = on;
	}

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
