/*
 * Holds app-wide settings in the "ZWglobal" preferences file. Construction writes a default for
 * each setting still missing; some defaults come from the device (locale country, display
 * rotation) or from Logger and MainApplication state. Typed getters then read the settings back.
 * In embedded mode, the weather provider and the Celsius choice come from WidgetRegistry's weather
 * settings instead of this file. The setters declared here use commit, which writes synchronously.
 */
package org.qualevik.zwlib.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;

public class GlobalPreset extends BasePreset {

	public GlobalPreset(Context context) {
		super(context);
		if( Logger.DEBUG ) Logger.debug("GlobalPreset", "Starting");
		// Runs on every construction. Each default writes only an absent key, so later
		// constructions keep the user's changes.
		setDefaults();
	}

	@SuppressLint("DefaultLocale") private void setDefaults() {
		// Stored as a string of minutes, which getRefreshIntervalMs parses.
		setDefaultString("pref_global_refresh", "120");
		// After construction this key exists, so getPreviewBgColor's own fallback of 0xff888888 is
		// reached only if the key is removed.
		setDefaultInt("pref_global_preview_bgcolor", 0xff555555);
		setDefaultString("pref_global_weather_provider", "owm");
		setDefaultBoolean("pref_global_crashreport", true);
		setDefaultBoolean("pref_global_update_aggressive", false);
		setDefaultBoolean("pref_global_preview_realbg", MainApplication.isEmbeddedMode());
		setDefaultBoolean("pref_global_hideallday", false);
		setDefaultBoolean("pref_global_usenglocale", false);
		setDefaultBoolean("pref_global_aternategeocoder", false);
		// Derived from the current display rotation and configuration at first construction, then
		// kept.
		setDefaultBoolean("pref_global_landscapemode", isLandscapeMode());
		setDefaultBoolean("pref_global_autosave", true);
		setDefaultInt("pref_global_distance", -1);
		setDefaultBoolean("pref_global_debug", Logger.DEBUG);
		setDefaultBoolean("pref_global_celsius", defaultsToCelsius() );
	}
    /**
     * Converts minutes to milliseconds: "120" gives 7,200,000. A value that does not parse leaves
     * 120 in place. The product is computed as a long but cast to int, so settings above 35,791
     * minutes wrap around.
     */
    public int getRefreshIntervalMs() {
        int refresh = 120;
        try {
        	refresh = Integer.parseInt(getPrefs().getString("pref_global_refresh", "120"));
        } catch( NumberFormatException numberFormatException) {
        	// nothing, default will do
        }
		return (int)(refresh*60000L);
    }

    public int getUpdateIntervalMs(int failureCount) {
    	// Grows by two minutes per failure, capped at 16 failures (32 minutes), and never exceeds
    	// the refresh interval. For example, 3 failures give 360,000 ms, and 0 failures give 0.
    	return Math.min( Math.min(failureCount,16)*60*1000*2, getRefreshIntervalMs() );
    }

    public int getDistance() {
    	// Construction stores -1 as the default; getInt's own fallback of 0 applies only if the
    	// key is absent.
    	return getInt("pref_global_distance");
    }
    
    public int getPreviewBgColor() {
        return getPrefs().getInt("pref_global_preview_bgcolor", 0xff888888);
    }

    public boolean isPreviewRealBg() {
    	return getPrefs().getBoolean("pref_global_preview_realbg", false);
    }

    public String getWeatherProvider() {
    	// In embedded mode this file's value is ignored and WidgetRegistry supplies the provider.
    	return ! MainApplication.isEmbeddedMode() ? getPrefs().getString("pref_global_weather_provider", "owm") :
    					   WidgetRegistry.getInstance(getContext()).getWeatherSettings().getProvider();
    }
    
    public int getLastUpdatedVersion() {
    	return getPrefs().getInt("pref_lastupdatedversion", 0);
    }
    
    public void setLastUpdatedVersion(int version) {
    	// commit writes synchronously, unlike the apply used by BasePreset's store methods.
    	getPrefs().edit().putInt("pref_lastupdatedversion", version).commit();
    }

    public boolean isHideAllDay( ) {
    	return getPrefs().getBoolean("pref_global_hideallday", false );
    }
    
    public boolean isUseEnglishLocale() {
    	return getPrefs().getBoolean("pref_global_usenglocale", false );
    }
    
    public Locale getLocale() {
    	return isUseEnglishLocale() ? Locale.ENGLISH : Locale.getDefault();
    }
    
    public int getLandscapeOrientation() {
    	// Returns ORIENTATION_LANDSCAPE when pref_global_landscapemode is set and
    	// ORIENTATION_PORTRAIT otherwise. getPortraitOrientation always returns the other of the
    	// two.
    	return getBoolean("pref_global_landscapemode") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
    
    public int getPortraitOrientation() {
    	return !getBoolean("pref_global_landscapemode") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
    
    public boolean isUpdateAggressive() {
    	return getPrefs().getBoolean("pref_global_update_aggressive", false);
    }
    
    public boolean isAlternateGeocoder() {
    	return getPrefs().getBoolean("pref_global_aternategeocoder", false );
    }
    
    public boolean isDebug() {
    	return getPrefs().getBoolean("pref_global_debug", false );
    }
    
    public void toggleDebug() {
    	// isDebug is read after the commit, so Logger.DEBUG ends up matching the stored value.
    	getPrefs().edit().putBoolean("pref_global_debug", !isDebug() ).commit();
    	Logger.setEnabled(isDebug());
    }
    
    /**
     * Absent keys read true; together with setBooleanFalse, this gives a flag that stays true
     * until it is first cleared.
     */
    public boolean getBooleanOrTrue(String key) {
    	return getPrefs().getBoolean(key, true);
    }

    public void setBooleanFalse(String key) {
    	getPrefs().edit().putBoolean(key, false).commit();
    }

    public void setBoolean(String key, boolean value) {
    	getPrefs().edit().putBoolean(key, value).commit();
    }
    
    @Override
	public String getPresetName() {
		// This string names the preferences file, so renaming it starts from an empty file with
		// fresh defaults.
		return "ZWglobal";
	}

    public boolean isCelsius() {
    	return ! MainApplication.isEmbeddedMode() ? getBoolean("pref_global_celsius") :
    		WidgetRegistry.getInstance(getContext()).getWeatherSettings().isCelsius();
    }
    
	/**
	 * Returns true when the display's rotation-0 orientation is landscape. That is the case when
	 * the reported orientation is landscape at rotation 0 or 180, or portrait at rotation 90 or
	 * 270. For example, rotation 90 with a portrait configuration gives true.
	 */
	private boolean isLandscapeMode() {
		Context context = getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration conf = context.getResources().getConfiguration();
		int rotation = wm.getDefaultDisplay().getRotation();
		return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && conf.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	
	public static boolean defaultsToCelsius() {
		// An empty or unlisted country code falls through to true; only the seven codes below
		// choose Fahrenheit.
		String countryCode = Locale.getDefault().getCountry();
		if( "US".equals(countryCode)) return false; // USA
		if( "BZ".equals(countryCode)) return false; // Belize
		if( "PR".equals(countryCode) ) return false; // Puerto Rico
		if( "BM".equals(countryCode) ) return false; // Bermuda
		if( "PW".equals(countryCode) ) return false; // palau
		if( "GU".equals(countryCode) ) return false; // Guam
		if( "VI".equals(countryCode) ) return false; // Virgin islands
		return true;
	}

	public boolean isAutosave() {
		// Uses getBoolean, whose fallback is false, although construction stores true as the
		// default.
		return getBoolean( "pref_global_autosave");
	}
	
}
