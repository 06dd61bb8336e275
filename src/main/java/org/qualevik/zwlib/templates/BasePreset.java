/*
 * Wraps a SharedPreferences file named by the subclass's getPresetName. It offers typed reads,
 * writes that are applied in the background, and default setters that write only keys not yet
 * present. Every access fetches the preferences from the stored Context by that name, so the name
 * must stay the same across calls.
 */
package org.qualevik.zwlib.templates;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.qualevik.zwlib.util.Logger;

public abstract class BasePreset {
	private Context context;

	public BasePreset(Context context) {
		this.context = context;
	}

	/**
	 * Used both as the SharedPreferences name and as the XML file name that deletePrefsFile
	 * removes.
	 */
	public abstract String getPresetName();

    /**
     * Deletes dataDir/shared_prefs/<name>.xml on disk. The boolean returned by delete is ignored,
     * so a missing file is skipped without any signal.
     */
    public void deletePrefsFile() {
    	String dataDir = getContext().getApplicationInfo().dataDir;
    	File prefsDir = new File(dataDir, "shared_prefs");
    	File prefsFile = new File(prefsDir, getPresetName()+".xml");
    	if(Logger.DEBUG) Logger.info("BasePreset", "Deleting: "+prefsFile.getAbsolutePath() );
    	prefsFile.delete();
    }

	public void setDefaultString(String key, String value) {
		// An existing value is never overwritten, even one equal to the default.
		if (!getPrefs().contains(key)) {
			storeString(key, value);
		}
	}

	public void setDefaultInt(String key, int value) {
		if (!getPrefs().contains(key)) {
			storeInt(key, value);
		}
	}

	public void setDefaultBoolean(String key, boolean value) {
		if (!getPrefs().contains(key)) {
			storeBoolean(key, value);
		}
	}
	
    /**
     * Missing keys read as "", 0 or false, which cannot be told apart from stored values of the
     * same.
     */
    public String getString(String key) {
		return getPrefs().getString(key, "");
    }

    public int getInt(String key) {
		return getPrefs().getInt(key, 0);
    }

    public boolean getBoolean(String key) {
		return getPrefs().getBoolean(key, false);
    }

	public Context getContext() {
		return context;
	}

	/**
	 * Commits an editor that holds no changes and returns its result.
	 */
	public boolean commit() {
		return getPrefs().edit().commit();
	}
	
	protected SharedPreferences getPrefs() {
		return context.getSharedPreferences(getPresetName(), Context.MODE_PRIVATE);
	}

	protected void storeString(String key, String value) {
		if(Logger.DEBUG) Logger.debug("BasePreset", String.format("Store %s: %s", key,value));
		getPrefs().edit().putString(key, value).apply();
	}

	protected void storeInt(String key, int value) {
		if(Logger.DEBUG) Logger.debug("BasePreset", String.format("Store %s: %d", key,value));
		getPrefs().edit().putInt(key, value).apply();
	}

	protected void storeBoolean(String key, boolean value) {
		if(Logger.DEBUG) Logger.debug("BasePreset", String.format("Store %s: %b", key,value));
		getPrefs().edit().putBoolean(key, value).apply();
	}
}
