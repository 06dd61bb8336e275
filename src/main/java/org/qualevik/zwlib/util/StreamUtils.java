/*
 * Small stream, number and text helpers with no shared state.
 */
package org.qualevik.zwlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class StreamUtils {
	/**
	 * Reads the stream to its end as UTF-8 and leaves it open, so a zip stream can go on to its
	 * next entry. A read error gives what was read so far.
	 */
	public static String readToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int len;
			// read blocks until data arrives or the stream ends, and returns -1 at the end, which
			// stops the loop.
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Logger.error("StreamUtils", "Read error: " + e.getMessage());
		}
		try {
			return out.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return out.toString();
		}
	}

	/**
	 * Decimal degrees with a dot and six decimals, whatever the default locale.
	 */
	public static String formatCoordinate(double coordinate) {
		// Locale.US keeps the dot: 12.5 gives "12.500000" even where the default locale uses a
		// comma.
		return String.format(Locale.US, "%.6f", coordinate);
	}

	public static int parseInt(String s, int defaultValue) {
		try {
			// Null, blanks, decimals and values past the int range all throw NumberFormatException
			// and give the default, for example "3000000000".
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
