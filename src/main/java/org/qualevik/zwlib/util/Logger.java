package org.qualevik.zwlib.util;

import android.util.Log;

/**
 * One debug switch under every name the code reads it by. setEnabled sets them all together.
 */
public class Logger {
	public static boolean DEBUG = false;
	public static boolean DEBUG_MODE = false;
	public static boolean ENABLED = false;
	public static boolean enabled = false;
	public static boolean debugEnabled = false;

	public static void setEnabled(boolean on) {
		DEBUG = DEBUG_MODE = ENABLED = enabled = debugEnabled = on;
	}

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void warning(String tag, String message) {
		warn(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message) {
		error(tag, message);
	}
}
