/*
 * Reads two preferences on every call, so changes show at once; absent keys give "owm" and
 * Celsius.
 */
package org.qualevik.zwlib.widget;

import android.content.SharedPreferences;

/**
 * The weather provider and unit that the host app hands over in the embedded edition.
 */
public class WeatherSettings {
	private final SharedPreferences prefs;

	WeatherSettings(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getProvider() {
		return prefs.getString("weather_provider", "owm");
	}

	public boolean isCelsius() {
		return prefs.getBoolean("weather_celsius", true);
	}
}
