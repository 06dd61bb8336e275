/*
 * Turns an iconset mode into a Typeface. Typefaces are kept in a static map keyed by iconset
 * identifier plus font path, and the method's class lock guards that map.
 */
package org.qualevik.zwlib.render;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.qualevik.zwlib.FileManager;
import org.qualevik.zwlib.util.Logger;

/**
 * Typefaces of typeface iconsets. A font is copied out of its iconset into the cache folder once,
 * since a typeface can only be created from a file, and the typeface is kept for the process.
 */
public class TypefaceIconsetModule {
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * The typeface of the mode, or the default typeface when the iconset or its font is missing.
	 */
	public static synchronized Typeface getTypeface(Context context, Iconset iconset, int modeIndex) {
		String font = iconset.isLoaded() ? iconset.getFont(modeIndex) : null;
		if (font == null) {
			return Typeface.DEFAULT;
		}
		// Example: iconset "Weather Icons" with font "icons.ttf" gives the key "Weather
		// Icons/icons.ttf" and the cache file "iconset_Weather_Icons_icons.ttf". Every character
		// other than a letter, digit, dot, underscore or hyphen becomes an underscore.
		String key = iconset.getIdentifier() + "/" + font;
		Typeface typeface = typefaces.get(key);
		if (typeface == null) {
			try {
				File file = new File(context.getCacheDir(), "iconset_" + key.replaceAll("[^A-Za-z0-9._-]", "_"));
				InputStream in = iconset.openResource(font);
				if (in == null) {
					return Typeface.DEFAULT;
				}
				FileManager.copyStream(in, file);
				typeface = Typeface.createFromFile(file);
				typefaces.put(key, typeface);
			} catch (Exception e) {
				Logger.error("TypefaceIconsetModule", "Font not loaded: " + key + ": " + e);
				// Failures are not put into the map, so the next call tries the copy again.
				return Typeface.DEFAULT;
			}
		}
		return typeface;
	}
}
