/*
 * Wraps one template source so that callers can list and open its files without knowing whether
 * they come from a folder or from assets. Each file operation branches on type. Type 1 resolves
 * paths against the folder given by name; the other types go through getAssets, which builds a new
 * package context on every call for type 3. Failures come back as empty arrays or null streams,
 * not exceptions, and an IOException is logged first.
 */
package org.qualevik.zwlib.templates;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.util.Logger;

/**
 * A source of templates and their files: a folder on storage (type 1, name is its absolute path),
 * this app's own assets (type 2) or the assets of an installed template app (type 3, name is its
 * package). Asset sources keep their templates in the assets folder "templates".
 */
public class PluginLoader {
	private final Context context;
	private final int type;
	private final String name;

	public PluginLoader(Context context, int type, String name) {
		this.context = context;
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isInstalled() {
		if (type == 1) {
			return new File(name).isDirectory();
		} else if (type == 3) {
			return getAssets() != null;
		}
		// Type 2, and any type other than 1 and 3, always counts as installed.
		return true;
	}

	public String getPackageName() {
		return type == 2 ? context.getPackageName() : name;
	}

	/**
	 * The folder's name, "included templates" for the app's own, or the template app's label.
	 */
	public String getTitle() {
		if (type == 1) {
			return new File(name).getName();
		} else if (type == 2) {
			return context.getString(StringRes.template_source_app);
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(name, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A template app that is not installed is shown by its package name.
			return name;
		}
	}

	/**
	 * The names in a folder of the source, empty when it cannot be read.
	 */
	public String[] list(String path) {
		String[] names = null;
		if (type == 1) {
			// File.list gives null for a missing folder, and that null becomes an empty array
			// below.
			names = new File(name, path).list();
		} else {
			AssetManager assets = getAssets();
			try {
				// For asset sources the path is relative to the assets root, so "templates" lists
				// the template folder.
				names = assets != null ? assets.list(path) : null;
			} catch (IOException e) {
				Logger.error("PluginLoader", "Unable to list: " + path + ": " + e);
			}
		}
		return names != null ? names : new String[0];
	}

	/**
	 * A file of the source by its path inside the source, or null when it cannot be opened.
	 */
	public InputStream openStream(String resource) {
		try {
			if (type == 1) {
				// A missing file throws FileNotFoundException, which is an IOException, so the
				// caller gets null.
				return new FileInputStream(new File(name, resource));
			}
			AssetManager assets = getAssets();
			return assets != null ? assets.open(resource) : null;
		} catch (IOException e) {
			Logger.error("PluginLoader", "Unable to open: " + resource + ": " + e);
			return null;
		}
	}

	/**
	 * The template file names of the source, sorted.
	 */
	public String[] listTemplates() {
		String[] names;
		if (type == 1) {
			// Only files at the top of the folder that pass TemplateManager.fileFilter are listed;
			// listFiles gives null when the folder cannot be read.
			File[] files = new File(name).listFiles(TemplateManager.fileFilter);
			names = new String[files != null ? files.length : 0];
			for (int i = 0; i < names.length; i++) {
				names[i] = files[i].getName();
			}
		} else {
			names = list("templates");
		}
		// Sorted in natural String order, so upper-case names come before lower-case ones.
		Arrays.sort(names);
		return names;
	}

	/**
	 * One template file of the source, or null when it cannot be opened.
	 */
	public InputStream openTemplate(String fileName) {
		// Example: "clock.zw" opens clock.zw inside the folder for a folder source, and the asset
		// templates/clock.zw otherwise.
		return openStream(type == 1 ? fileName : "templates/" + fileName);
	}

	private AssetManager getAssets() {
		if (type == 2) {
			return context.getAssets();
		}
		try {
			// Only reached for asset sources, where name is a package name; a package that is not
			// installed gives null.
			return context.createPackageContext(name, 0).getAssets();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
