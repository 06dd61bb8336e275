/*
 * Stores each JSON object as name.json in one folder, a whole file at a time; load and save are
 * independent and keep no cache.
 */
package org.qualevik.zwlib.widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;

/**
 * Named JSON documents, one file each in a folder.
 */
public class JsonStorage {
	private final File folder;

	JsonStorage(File folder) {
		this.folder = folder;
	}

	/**
	 * Null when nothing is stored under that name.
	 */
	public JSONObject load(String name) throws JSONException {
		File file = new File(folder, name + ".json");
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream is = new FileInputStream(file);
			try {
				// Malformed content is not caught here: the JSONException goes to the caller,
				// while read failures give null.
				return new JSONObject(StreamUtils.readToString(is));
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Logger.error("JsonStorage", "Unable to read: " + file);
			return null;
		}
	}

	public void save(String name, JSONObject json) {
		try {
			// FileOutputStream replaces any existing file; a write failure is only logged, so
			// callers cannot tell that it happened.
			FileOutputStream os = new FileOutputStream(new File(folder, name + ".json"));
			try {
				os.write(json.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (IOException e) {
			Logger.error("JsonStorage", "Unable to write: " + name);
		}
	}
}
