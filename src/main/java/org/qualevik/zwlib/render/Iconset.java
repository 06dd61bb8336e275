/*
 * Finds the iconset through FileManager and reads its iconset.json once, in the constructor. Every
 * field keeps its default unless the description file opens. loaded turns true only after the
 * whole file has parsed, so a caller should check isLoaded before it relies on fonts or modes.
 * getFont and openResource are package-private; TypefaceIconsetModule uses them to copy the chosen
 * font out of the same entry.
 */
package org.qualevik.zwlib.render;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qualevik.zwlib.FileManager;
import org.qualevik.zwlib.FileEntry;
import org.qualevik.zwlib.templates.PluginLoader;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;

/**
 * A set of icons in the IconSets folders: a zip on storage, or a folder in the assets or a plugin,
 * that holds iconset.json and the files it names. iconset.json holds type (0 = typeface iconset),
 * description, preview (text shown in the pickers), font (the default font file) and modes, a list
 * of {title, value, font} where each mode may name its own font file.
 */
public class Iconset {
	public static final String DESCRIPTION_FILE = "iconset.json";

	public static class Mode {
		public String title;
		public String value;
		/**
		 * Null when neither the mode nor the iconset names a font.
		 */
		String font;
	}

	private final Context context;
	private final String identifier;
	private final FileEntry entry;
	private boolean loaded;
	private int type;
	private String description = "";
	private String previewText = "";
	private String font;
	private Mode[] modes = new Mode[0];

	/**
	 * @param identifier  the file or folder name inside IconSets
	 * @param summaryOnly true reads only type, description and preview text, as the pickers list
	 *                    them; the modes stay empty
	 * @param plugin      the template app searched after the storage folders, or null
	 * @param defaultType the type assumed when the description file names none
	 */
	public Iconset(Context context, String identifier, boolean summaryOnly, PluginLoader plugin, int defaultType) {
		this.context = context;
		this.identifier = identifier;
		this.type = defaultType;
		// A null or empty identifier skips the lookup and leaves entry null, and that null is
		// passed on to openFileResource unchanged.
		this.entry = identifier == null || identifier.length() == 0 ? null : FileManager.findFile(context, "IconSets", identifier, plugin);
		InputStream in = FileManager.openFileResource(context, entry, DESCRIPTION_FILE);
		// With no description file the iconset stays unloaded, with defaultType, empty texts, no
		// font and no modes.
		if (in == null) {
			return;
		}
		try {
			String text = StreamUtils.readToString(in);
			in.close();
			JSONObject json = new JSONObject(text);
			type = json.optInt("type", defaultType);
			description = json.optString("description");
			previewText = json.optString("preview");
			// Null rather than empty when absent, so a missing font stays distinguishable all the
			// way to getTypeface.
			font = json.optString("font", null);
			JSONArray list = json.optJSONArray("modes");
			// In summary mode the modes array stays empty even when the file lists modes.
			if (!summaryOnly && list != null) {
				modes = new Mode[list.length()];
				for (int i = 0; i < modes.length; i++) {
					JSONObject item = list.getJSONObject(i);
					modes[i] = new Mode();
					modes[i].title = item.optString("title");
					modes[i].value = item.optString("value");
					// A mode without its own font takes the iconset's font, which may itself be
					// null.
					modes[i].font = item.optString("font", font);
				}
			}
			// Set last, so a failure part-way leaves loaded false even though earlier fields may
			// already hold values from the file.
			loaded = true;
		} catch (Exception e) {
			// Any failure in this block, malformed JSON included, is only logged, so the
			// constructor does not throw from here.
			Logger.error("Iconset", "Unable to read " + identifier + ": " + e);
		}
	}

	public String getIdentifier() {
		return identifier;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getPreviewText() {
		return previewText;
	}

	public Mode[] getModes() {
		return modes;
	}

	/**
	 * The index of the mode with that value, 0 when none has it.
	 */
	public int getModeIndex(String value) {
		// Example: with modes valued "day" and "night", "night" gives 1, while "dusk" gives 0 just
		// as "day" does; when no modes are loaded, every value gives 0.
		for (int i = 0; i < modes.length; i++) {
			if (modes[i].value.equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The font file of the mode, or the iconset's own font when the mode is unknown.
	 */
	String getFont(int modeIndex) {
		// An index out of range, as 0 is when there are no modes, yields the iconset's own font.
		return modeIndex >= 0 && modeIndex < modes.length ? modes[modeIndex].font : font;
	}

	InputStream openResource(String resource) {
		return FileManager.openFileResource(context, entry, resource);
	}
}
