/*
 * Opens a template through the plugin loader, walks its zip entries until it meets preset.json,
 * and turns that entry's JSON into a ThemeInfo with width and height only. A missing file, a
 * missing entry, read errors and bad JSON all end in null, the last two after a log line.
 */
package org.qualevik.zwlib.templates;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;

/**
 * Reads what a template file tells about itself from its preset.json.
 */
public class ThemeLoader {
	private final String fileName;
	private final PluginLoader plugin;

	public ThemeLoader(String fileName, PluginLoader plugin) {
		this.fileName = fileName;
		this.plugin = plugin;
	}

	/**
	 * The template's widget size, or null when the file or its preset.json cannot be read.
	 */
	public ThemeInfo loadInfo() {
		InputStream is = plugin.openTemplate(fileName);
		if (is == null) {
			return null;
		}
		try {
			ZipInputStream zis = new ZipInputStream(is);
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					if ("preset.json".equals(ze.getName())) {
						// readToString stops at the end of this entry, because the zip stream
						// reports its end entry by entry.
						JSONObject json = new JSONObject(StreamUtils.readToString(zis));
						ThemeInfo info = new ThemeInfo();
						// optInt gives 0 for a missing or non-numeric key, so a preset without
						// sizes yields 0 by 0 rather than null.
						info.width = json.optInt("preset_widgetwidth");
						info.height = json.optInt("preset_widgetheight");
						return info;
					}
				}
			} finally {
				// Closing the zip stream also closes the stream that openTemplate returned.
				zis.close();
			}
		} catch (IOException e) {
			Logger.error("ThemeLoader", "Unable to read: " + fileName + ": " + e);
		} catch (JSONException e) {
			Logger.error("ThemeLoader", "Unable to read: " + fileName + ": " + e);
		}
		return null;
	}
}
