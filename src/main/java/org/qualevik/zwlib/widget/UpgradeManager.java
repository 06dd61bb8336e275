package org.qualevik.zwlib.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FilenameFilter;

import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.locality.Locality;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.templates.TemplateFileFilter;

public class UpgradeManager {
	private final static FilenameFilter templateFilter = new TemplateFileFilter();
	private final static FilenameFilter bitmapFilter = new BitmapFileFilter();

	public static void upgrade(Context c, WidgetRegistry store)
	{
		GlobalPreset g = store.getGlobalPreset();
		
		int oldVersion = g.getLastUpdatedVersion();
		int newVersion = MainApplication.getVersionCode(c);
		
		if(newVersion <= oldVersion) {
			return;
		}

		Logger.info("UpgradeManager", "Performing upgrade: " + oldVersion + " to " + newVersion);
		
		// Always stop debug
		if(g.isDebug()) g.toggleDebug();
		
		// mark the first run after an upgrade
		g.setBoolean("first_afterupgrade", true);
		
		// Move templates
		if(oldVersion <= 234000) {
			moveTemplates();
		}
		
		// Set default battery setting
		if(!MainApplication.isMyColorScreen() && oldVersion <= 237026) {
			SharedPreferences.Editor e = store.getSharedPreferences().edit();
			e.putString("battery", "1:30000:1:500000:-1");
			e.commit();
		}
		
		// Move bitmaps
		if(oldVersion <= 239010) {
			moveBitmaps(c);
		}
		
		store.getLocalityData(store.getLocalities().getCurrent()).invalidate();
		
		for(Locality l : store.getLocalities().getList()) {
			store.getLocalityData(l).invalidate();
		}
		
		g.setLastUpdatedVersion(newVersion);

		Logger.info("UpgradeManager", "Upgrade complete");
	}

	public static void moveTemplates() {
		Logger.info("UpgradeManager", "Moving templates to new location");
		
		File oldTemplateFolder = MainApplication.getStorageDir(null);
		
		File newTemplateFolder = MainApplication.getStorageDir("Templates");
		
		if(oldTemplateFolder == null || newTemplateFolder == null) {
			return;
		}
		
		File[] files = oldTemplateFolder.listFiles(templateFilter);
		if(files != null) {
			for(File f : files) {
				if(Logger.DEBUG) Logger.verbose("UpgradeManager", "Moving: " + f);
				f.renameTo(new File(newTemplateFolder, f.getName()));
			}
		}
	}
	
	public static void moveBitmaps(Context c) {
		Logger.info("UpgradeManager", "Moving bitmaps to new location");
		
		File oldBitmapFolder = new File(c.getExternalCacheDir(), "bitmaps");

		File newBitmapFolder = MainApplication.getStorageDir("Bitmaps");
		
		if(oldBitmapFolder == null || newBitmapFolder == null) {
			return;
		}
		
		File[] files = oldBitmapFolder.listFiles(bitmapFilter);
		if(files != null) {
			for(File f : files) {
				if(Logger.DEBUG) Logger.verbose("UpgradeManager", "Moving: " + f);
				f.renameTo(new File(newBitmapFolder, f.getName()));
			}
		}
	}

}
