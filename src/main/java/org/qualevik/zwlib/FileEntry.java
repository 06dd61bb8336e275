/*
 * Describes where FileManager found a file and builds paths from it: a path inside its source, and
 * an absolute path for the storage and /system kinds. The kind is a plain int code, and isAsset,
 * isPlugin, isZip and getFilePath all compare it against the numbers listed on the class.
 */
package org.qualevik.zwlib;

import android.os.Environment;

import java.io.File;

/**
 * A file that FileManager found: its kind (1 asset, 2 external storage root, 3 /system, 4 plugin,
 * 5 the app's storage folder), the folder it was found in and its name. A plugin entry's path
 * starts with the plugin's package name.
 */
public class FileEntry {
	/**
	 * One of 1 to 5 as listed on the class; any other value gets no file path and never counts as
	 * zip.
	 */
	private final int kind;
	private final String path;
	private final String name;

	public FileEntry(int kind, String path, String name) {
		this.kind = kind;
		this.path = path;
		this.name = name;
	}

	public boolean isAsset() {
		return kind == 1;
	}

	public boolean isPlugin() {
		return kind == 4;
	}

	/**
	 * A zip file on storage or in /system.
	 */
	public boolean isZip() {
		return (kind == 2 || kind == 3 || kind == 5) && name.toLowerCase().endsWith(".zip");
	}

	public String getName() {
		return name;
	}

	/**
	 * path/name, or path/name/resource when a resource inside the entry is named.
	 */
	public String getResourcePath(String resource) {
		String entryPath = path + "/" + name;
		// With path "fonts" and name "a.zip", a null resource gives "fonts/a.zip" and resource
		// "x.ttf" gives "fonts/a.zip/x.ttf".
		return resource == null ? entryPath : entryPath + "/" + resource;
	}

	/**
	 * The absolute file of a storage or /system entry, null for assets and plugins.
	 */
	public String getFilePath() {
		File base;
		if (kind == 2) {
			base = Environment.getExternalStorageDirectory();
		} else if (kind == 3) {
			base = new File("/system");
		} else if (kind == 5) {
			// Passing null gives the app folder itself, and getStorageDir creates it if it is
			// missing.
			base = MainApplication.getStorageDir(null);
		} else {
			return null;
		}
		return new File(base, getResourcePath(null)).getAbsolutePath();
	}

	@Override
	public String toString() {
		return "FileEntry[" + kind + "] " + getResourcePath(null);
	}
}
