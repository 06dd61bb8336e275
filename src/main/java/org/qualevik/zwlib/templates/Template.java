/*
 * Builds its module tree from the comma-separated uid list when constructed. After each add, move
 * or removal it writes that list back in the tree's order. Widget-level values live in the
 * preferences file named by getPresetName. Each render stores a snapshot of every preference of
 * the widget and its modules, and needsRedraw compares the current snapshot with it. renderBitmap
 * draws the modules in flattened tree order onto a canvas scaled by the quality percentage.
 */
package org.qualevik.zwlib.templates;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * One widget's settings, in its own preferences file, and its modules, kept in an ItemTree and
 * stored in order under preset_modulelist.
 */
public class Template extends BasePreset {
	private final int widgetId;
	private final ItemTree modules = new ItemTree();
	/**
	 * Null until the first render, so needsRedraw is true before then.
	 */
	private String renderedState;

	public Template(Context context, int widgetId) {
		super(context);
		this.widgetId = widgetId;
		for (String uid : getString("preset_modulelist").split(",")) {
			// Empty pieces are skipped, so an empty list, which splits into one empty string,
			// yields no modules.
			if (uid.length() > 0) {
				modules.append(uid, new Module(this, uid));
			}
		}
	}

	@Override
	public String getPresetName() {
		return "ZWwidget" + widgetId;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public SharedPreferences getPreferences() {
		return getPrefs();
	}

	public String getName() {
		String name = getString("pref_widget_name");
		// Example: widget 17 with no stored name shows as "Widget 17".
		return name.length() > 0 ? name : "Widget " + widgetId;
	}

	/**
	 * True while the widget id is still bound to this app.
	 */
	public boolean isValid() {
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(widgetId);
		return info != null && info.provider.getPackageName().equals(getContext().getPackageName());
	}

	public boolean isConfigured() {
		return getBoolean("preset_configured");
	}

	public void setConfigured() {
		getPrefs().edit().putBoolean("preset_configured", true).commit();
	}

	public boolean isNew() {
		return !isConfigured();
	}

	public boolean isSaveable() {
		return getModuleCount() > 0;
	}

	/**
	 * The size in pixels; a widget never sized gets 320 by 160 dp.
	 */
	public int getWidth() {
		// Example: at density 2.0 a widget that was never sized is 640 by 320 pixels.
		return getPrefs().getInt("preset_widgetwidth", dp(320));
	}

	public int getHeight() {
		return getPrefs().getInt("preset_widgetheight", dp(160));
	}

	/**
	 * The size in the other orientation, the same until set.
	 */
	public int getSelectedWidth() {
		return getPrefs().getInt("preset_widgetlandscapewidth", getWidth());
	}

	public int getSelectedHeight() {
		return getPrefs().getInt("preset_widgetlandscapeheight", getHeight());
	}

	public void setSize(int width, int height) {
		getPrefs().edit().putInt("preset_widgetwidth", width).putInt("preset_widgetheight", height).commit();
	}

	public void setSizeFactor(double sizeFactor) {
		storeString("preset_sizefactor", Double.toString(sizeFactor));
	}

	/**
	 * Percent of the full resolution that the bitmap is drawn at.
	 */
	public void setQuality(int quality) {
		storeInt("preset_quality", quality);
	}

	public String getConfigFile() {
		String file = getString("preset_configfile");
		return file.length() > 0 ? file : null;
	}

	public void setConfigFile(String file) {
		storeString("preset_configfile", file == null ? "" : file);
	}

	public int getModuleCount() {
		return modules.size();
	}

	/**
	 * The module at that place in tree order, or null.
	 */
	public Module getModule(int index) {
		List<Module> all = getModules();
		// Flattens the whole tree on every call, so a loop over indices repeats that work each
		// time.
		return index >= 0 && index < all.size() ? all.get(index) : null;
	}

	public List<Module> getModules() {
		// A copy, so callers may change the list without touching the tree.
		return new ArrayList<Module>(modules.getFlattened());
	}

	public List<Module> getChildren(Module folder) {
		return new ArrayList<Module>(modules.getChildren(folder, false));
	}

	public void addModule(Module module) {
		modules.append(module.getKey(), module);
		saveModuleList();
	}

	/**
	 * Moves the module, with what it holds, behind another one (to the front when null) and into
	 * that one's folder, or into the folder itself when inside is set.
	 */
	public void moveModule(Module module, Module before, boolean inside) {
		// The parent key is stored before the tree move. With inside set, before must not be null,
		// because it is the folder the module goes into.
		module.setParentKey(inside ? before.getFolderKey() : before == null ? null : before.getParentKey());
		modules.insertSubtree(module, before);
		saveModuleList();
	}

	public void removeModule(Module module) {
		List<Module> removed = new ArrayList<Module>();
		if (module.isFolder()) {
			// A folder's contents are gathered before the folder itself, with true passed where
			// getChildren(Module) passes false. Each gathered module is removed from the tree and
			// has its preferences deleted.
			removed.addAll(modules.getChildren(module, true));
		}
		removed.add(module);
		for (Module gone : removed) {
			modules.removeByKey(gone.getKey());
			gone.deletePrefs();
		}
		// The list is written once, after all removals, so the stored list matches the tree.
		saveModuleList();
	}

	/**
	 * Drops every module and setting, as before a template is loaded into this widget.
	 */
	public void clear() {
		// Module preferences are deleted first, because getModules reads the tree that
		// modules.clear empties.
		for (Module module : getModules()) {
			module.deletePrefs();
		}
		modules.clear();
		// This also drops preset_modulelist and preset_configured, so the widget counts as new
		// until setConfigured runs.
		getPrefs().edit().clear().commit();
	}

	private void saveModuleList() {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < modules.size(); i++) {
			// Example: keys a, b and c in tree index order are stored as "a,b,c"; an empty tree
			// stores "".
			list.append(i > 0 ? "," : "").append(modules.getAt(i).getKey());
		}
		getPrefs().edit().putString("preset_modulelist", list.toString()).commit();
	}

	/**
	 * True after a change to the template, its modules or its automatic locality, false after a
	 * render.
	 */
	public boolean needsRedraw() {
		return !currentState().equals(renderedState);
	}

	private String currentState() {
		StringBuilder state = new StringBuilder(getPrefs().getAll().toString());
		if (isAutomaticLocation()) {
			// With an automatic location, a change of the shared locality also counts as a change
			// of the template.
			state.append(WidgetRegistry.getInstance(getContext()).getSharedPreferences().getString("locality", ""));
		}
		for (Module module : getModules()) {
			state.append(module.getPreferences().getAll());
		}
		return state.toString();
	}

	/**
	 * Draws the modules in tree order into a bitmap of the template's size, at its quality.
	 */
	public Bitmap renderBitmap() {
		float quality = getPrefs().getInt("preset_quality", 100) / 100f;
		// Example: 640 by 320 at quality 50 gives a 320 by 160 bitmap. Math.max keeps the bitmap
		// at least 1 by 1 when quality is 0, because a bitmap of size zero cannot be created.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (getWidth() * quality)), Math.max(1, (int) (getHeight() * quality)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The scaling lets modules keep drawing in full-size coordinates.
		canvas.scale(quality, quality);
		for (Module module : getModules()) {
			module.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Adds the rendered bitmap under widget_content and queues the locality update.
	 */
	public void render(RemoteViews views, String packageName) {
		// Taken before drawing, so the stored state is the one the new bitmap shows.
		renderedState = currentState();
		RemoteViews content = new RemoteViews(packageName, LayoutIds.widget_content_center);
		content.setImageViewBitmap(IdRes.image, renderBitmap());
		views.addView(IdRes.widget_content, content);
		queueLocalityUpdate();
	}

	/**
	 * For a widget whose location is automatic, queues the automatic locality's update, which
	 * keeps its own rate limits.
	 */
	public void queueLocalityUpdate() {
		if (isAutomaticLocation()) {
			UpdateService.queueUpdate(WidgetRegistry.getInstance(getContext()).getLocalities().getCurrent(), widgetId);
		}
	}

	private boolean isAutomaticLocation() {
		// An empty location preference means the automatic locality is used.
		return getString("pref_widget_location").length() == 0;
	}

	private int dp(int value) {
		// Truncates: at density 1.33, 320 dp gives 425.6, which becomes 425.
		return (int) (value * getContext().getResources().getDisplayMetrics().density);
	}
}
