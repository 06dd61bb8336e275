/*
 * Process-wide registry reached through getInstance: it caches one Template per widget id and
 * builds its helpers lazily, each behind the object's lock so only one of each is made.
 * reloadWidgets empties the template cache and asks UpdateService to redraw, after which
 * getTemplate builds fresh Template objects.
 */
package org.qualevik.zwlib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.locality.Locality;
import org.qualevik.zwlib.locality.LocalityList;
import org.qualevik.zwlib.locality.LocationHelper;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.templates.Template;

/**
 * One per application context: the global preset, each widget's template and the shared state of all widgets.
 */
public class WidgetRegistry {
	private static WidgetRegistry instance;

	private final Context context;
	private final GlobalPreset globalPreset;
	private final SparseArray<Template> templates = new SparseArray<Template>();
	private TrafficStatsManager trafficData;
	private JsonStorage storage;
	private LocationHelper locationHelper;
	private LocalityList localities;

	private WidgetRegistry(Context context) {
		this.context = context;
		globalPreset = new GlobalPreset(context);
	}

	public static synchronized WidgetRegistry getInstance(Context context) {
		// A different application context, as when a new Application object appears, replaces the
		// instance, and with it every cached template and helper.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new WidgetRegistry(context.getApplicationContext());
		}
		return instance;
	}

	public GlobalPreset getGlobalPreset() {
		return globalPreset;
	}

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Widget ids never seen before still get a Template, which stays cached from then on;
	 * SparseArray keys by int without boxing.
	 */
	public synchronized Template getTemplate(int widgetId) {
		Template template = templates.get(widgetId);
		if (template == null) {
			template = new Template(context, widgetId);
			templates.put(widgetId, template);
		}
		return template;
	}

	/**
	 * Drops the loaded templates, so each is read again from its file, and redraws the widgets.
	 */
	public void reloadWidgets() {
		// The lock covers only the clear, so UpdateService.requestUpdate is never called while
		// this registry's lock is held.
		synchronized (this) {
			templates.clear();
		}
		UpdateService.requestUpdate(context, true);
	}

	public synchronized TrafficStatsManager getTrafficData() {
		if (trafficData == null) {
			trafficData = new TrafficStatsManager(this);
		}
		return trafficData;
	}

	public synchronized JsonStorage getStorage() {
		if (storage == null) {
			storage = new JsonStorage(context.getFilesDir());
		}
		return storage;
	}

	public synchronized LocationHelper getLocationHelper() {
		if (locationHelper == null) {
			locationHelper = new LocationHelper(context);
		}
		return locationHelper;
	}

	public synchronized LocalityList getLocalities() {
		if (localities == null) {
			localities = new LocalityList(context, getSharedPreferences());
		}
		return localities;
	}

	/**
	 * A locality keeps its own computed data.
	 */
	public Locality getLocalityData(Locality locality) {
		return locality;
	}

	/**
	 * Weather settings come from the host app in the embedded edition only.
	 */
	public WeatherSettings getWeatherSettings() {
		// A new wrapper on each call; it reads the same default preferences as
		// getSharedPreferences, so it never goes stale.
		return new WeatherSettings(getSharedPreferences());
	}
}
