/*
 * Reads every setting from the module's own SharedPreferences file, named "ZWmodule_" plus the
 * uid, on each call; the object keeps no values. The Template supplies the context and the widget
 * id. It also owns the tree order and calls the package-private setParentKey and deletePrefs. draw
 * picks its typeface by module type: loadFont for text, and an Iconset with TypefaceIconsetModule
 * for glyphs.
 */
package org.qualevik.zwlib.templates;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

import org.qualevik.zwlib.ClickActivity;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.render.Iconset;
import org.qualevik.zwlib.render.TypefaceIconsetModule;
import org.qualevik.zwlib.util.Logger;

/**
 * One element of a template: a text, a typeface iconset glyph or a folder of modules, with its
 * settings in its own preferences file.
 */
public class Module {
	private final Template template;
	private final String uid;

	public Module(Template template, String uid) {
		this.template = template;
		this.uid = uid;
	}

	public static String getPreferencesName(String uid) {
		return "ZWmodule_" + uid;
	}

	public SharedPreferences getPreferences() {
		return template.getContext().getSharedPreferences(getPreferencesName(uid), Context.MODE_PRIVATE);
	}

	public String getId() {
		return uid;
	}

	public String getKey() {
		// Same value as getId; the template uses it as the key in its tree and in the stored
		// module list.
		return uid;
	}

	/**
	 * "text", "ttficonset" or "folder".
	 */
	public String getType() {
		return getPreferences().getString("module_type", "text");
	}

	public String getName() {
		return getPreferences().getString("module_name", getType());
	}

	public boolean isFolder() {
		return "folder".equals(getType());
	}

	/**
	 * Kept in the folder's own settings, so that its children find it again after a template is
	 * saved and loaded under new uids.
	 */
	public String getFolderKey() {
		// A folder that never stored a folder key uses its own uid.
		return getPreferences().getString("module_folderkey", uid);
	}

	public String getParentKey() {
		// Null when nothing was stored, which is also what moveModule stores when a module is
		// moved to the front with no target.
		return getPreferences().getString("module_parent", null);
	}

	void setParentKey(String parentKey) {
		getPreferences().edit().putString("module_parent", parentKey).commit();
	}

	void deletePrefs() {
		getPreferences().edit().clear().commit();
	}

	public Rect getTouchRect() {
		SharedPreferences prefs = getPreferences();
		int x = prefs.getInt("module_x", 0);
		int y = prefs.getInt("module_y", 0);
		// Width and height are counted from x and y; with nothing stored, the rectangle is empty
		// at 0,0.
		return new Rect(x, y, x + prefs.getInt("module_width", 0), y + prefs.getInt("module_height", 0));
	}

	/**
	 * "none" or "update".
	 */
	public String getClickAction() {
		return getPreferences().getString("module_click", "none");
	}

	/**
	 * Null unless the module has a click action.
	 */
	public PendingIntent getClickIntent(int index) {
		if ("none".equals(getClickAction())) {
			return null;
		}
		// Any action other than "none", "update" for example, yields an intent for this widget id
		// and the given index.
		return ClickActivity.createPendingIntent(template.getContext(), template.getWidgetId(), index);
	}

	/**
	 * The files on storage that the module draws with.
	 */
	public String[] getResourcePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		String font = getPreferences().getString("module_font", "");
		// Only an absolute path to an existing file counts, so built-in keys such as " Normal" and
		// asset font names are left out.
		if (new File(font).isAbsolute() && new File(font).exists()) {
			paths.add(font);
		}
		// With no iconset chosen this is the IconSets folder itself, which isFile rejects;
		// iconsets that are folders are left out as well.
		File iconset = new File(MainApplication.getStorageDir("IconSets"), getPreferences().getString("module_iconset", ""));
		if (iconset.isFile()) {
			paths.add(iconset.getAbsolutePath());
		}
		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Text and glyphs start at the module's position, in its size and colour; a folder draws
	 * nothing itself.
	 */
	public void draw(Canvas canvas) {
		SharedPreferences prefs = getPreferences();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Defaults are opaque white and 24 pixel text.
		paint.setColor(prefs.getInt("module_color", 0xffffffff));
		paint.setTextSize(prefs.getInt("module_size", 24));
		if ("text".equals(getType())) {
			paint.setTypeface(loadFont(template.getContext(), prefs.getString("module_font", " Normal")));
		} else if ("ttficonset".equals(getType())) {
			// The iconset and its description file are read again on every draw; only the typeface
			// is cached.
			Iconset iconset = new Iconset(template.getContext(), prefs.getString("module_iconset", ""), false, null, 0);
			// A stored mode value that no mode has falls back to mode 0.
			paint.setTypeface(TypefaceIconsetModule.getTypeface(template.getContext(), iconset, iconset.getModeIndex(prefs.getString("module_iconsetmode", ""))));
		} else {
			return;
		}
		// ascent is negative, so subtracting it moves the baseline down and puts the top of the
		// text, not its baseline, at module_y.
		canvas.drawText(prefs.getString("module_text", ""), prefs.getInt("module_x", 0), prefs.getInt("module_y", 0) - paint.ascent(), paint);
	}

	/**
	 * A font key as the font picker stores it: a built-in name, a file path or a font in the
	 * assets' fonts folder.
	 */
	static Typeface loadFont(Context context, String key) {
		try {
			// Keys that start with a space are built-in names. " Normal", any other key starting
			// with a space and the empty key all end at Typeface.DEFAULT.
			if (" NormalBold".equals(key)) {
				return Typeface.DEFAULT_BOLD;
			} else if (" Monospace".equals(key)) {
				return Typeface.MONOSPACE;
			} else if (key.startsWith("/")) {
				return Typeface.createFromFile(key);
			} else if (key.length() > 0 && !key.startsWith(" ")) {
				// Example: "Roboto.ttf" loads fonts/Roboto.ttf from this app's assets.
				return Typeface.createFromAsset(context.getAssets(), "fonts/" + key);
			}
		} catch (RuntimeException e) {
			// A font that is missing or cannot be read is logged and replaced by the default
			// typeface.
			Logger.error("Module", "Font not loaded: " + key);
		}
		return Typeface.DEFAULT;
	}
}
