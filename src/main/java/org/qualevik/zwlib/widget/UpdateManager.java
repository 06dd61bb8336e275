package org.qualevik.zwlib.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;

import org.qualevik.zwlib.ClickActivity;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.PluginLoader;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.templates.ThemeInfo;
import org.qualevik.zwlib.templates.ThemeLoader;

public class UpdateManager {
	@SuppressLint("NewApi")
	public static void updateWidget(final Context c, final int widgetId, final boolean force) {
        if(Logger.DEBUG) Logger.debug("UpdateManager", "Updating widget " + widgetId);
	        	
		WidgetRegistry store = WidgetRegistry.getInstance(c);
		GlobalPreset prefs = store.getGlobalPreset();
		
		Template template = store.getTemplate(widgetId);

		PendingIntent clickIntent = null;

		final String package_name = c.getApplicationContext().getPackageName();
		
        if(template.getConfigFile() != null) {
        	if(loadConfiguration(template, c, widgetId, template.getConfigFile()) == false) {
	        	if(Logger.DEBUG) Logger.debug("UpdateManager", "Waiting for Themer to return size after restore");
	        	RemoteViews view = new RemoteViews(package_name, LayoutIds.widget_loading);
	        	WidgetUpdater.sendUpdate(c, widgetId, view);
	        	return;
        	} else {
        		// the size is known now, so the config file pointer is no longer needed
        		if(Logger.DEBUG) Logger.debug("UpdateManager", "Themer restore complete, clearing config file pointer");
        		template.setConfigFile(null);
        	}
        }
        
        RemoteViews views = null;

        clickIntent = ClickActivity.createPendingIntent(c, widgetId, -1);
        
        // Empty widget: no configuration yet
        if(!template.isConfigured()) {
        	if(Logger.DEBUG) Logger.debug("UpdateManager", "No configuration, using config layout");
            views = new RemoteViews(package_name, LayoutIds.widget_unconfigured);
            if(clickIntent != null) views.setOnClickPendingIntent(IdRes.widget_content, clickIntent);
            
            if(!MainApplication.isMyColorScreen() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            	WidgetUpdater.sendUpdate(c, widgetId, views);
            else {
            	RemoteViews rotatedViews = new RemoteViews(package_name, LayoutIds.widget_unconfigured_rotate);
            	if(prefs.getLandscapeOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            		WidgetUpdater.sendUpdate(c, widgetId, new RemoteViews(views, rotatedViews));
                else
                	WidgetUpdater.sendUpdate(c, widgetId, new RemoteViews(rotatedViews, views));
            }
        	
            
        } else if(!force && !template.needsRedraw() && !MainApplication.isMyColorScreen()) { // we have a widget preset
        	if(Logger.DEBUG) Logger.debug("UpdateManager", "Skipping redraw " + widgetId + ", it says its not needed");
        	// its automatic locality is still asked on every pass, so that a new fix is geocoded
        	template.queueLocalityUpdate();
        } else {
        	if(MainApplication.isGalaxyS4) {
        		views = new RemoteViews(package_name, LayoutIds.widget_main);
        	} else {
        		views = new RemoteViews(package_name, LayoutIds.widget_main);
        	}
        	
        	views.removeAllViews(IdRes.widget_content);

        	try {
				template.render(views, package_name);
			} catch (OutOfMemoryError e) {
				Logger.error("UpdateManager", "OutOfMemory while rendering WP: " + template.getName());
				template.setQuality(15);
			}
			
			RemoteViews touchAreaViews = new RemoteViews(package_name, LayoutIds.widget_toucharea_full);
			touchAreaViews.setOnClickPendingIntent(IdRes.touch_area, clickIntent);
			views.addView(IdRes.widget_content, touchAreaViews);
			

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            	
            	// Add normal views
            	for(int j = 0; j < template.getModuleCount(); j++) {
            		addTouchArea(j, template, views, package_name, false);
            	}
            	
            }
            else {
            	// For jelly bean, add both

            	RemoteViews clonedViews = views.clone();

            	// Set both layouts
            	for(int j = 0; j < template.getModuleCount(); j++) {
            		addTouchArea(j, template, views, package_name, false);
            		addTouchArea(j, template, clonedViews, package_name, true);
            	}
                if(prefs.getLandscapeOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                	views = new RemoteViews(views, clonedViews);
                else
                	views = new RemoteViews(clonedViews, views);
            }


        	WidgetUpdater.sendUpdate(c, widgetId, views);

        }
	}
		
	private static void addTouchArea(final int moduleId, final Template template, final RemoteViews views, final String packageName, final boolean rotated) {
		final Module m = template.getModule(moduleId);
		
		Rect tr = null;
		PendingIntent clickIntent = null;
		
		
		if(m != null) {
			clickIntent = m.getClickIntent(moduleId);
			tr = m.getTouchRect();
		}
		if(tr != null && clickIntent != null) {

			if(tr.width() > 0 && tr.height() > 0) {
				
				if(Logger.DEBUG) Logger.verbose("UpdateManager", "Touchrect: " + tr.toShortString());
				
				float w = template.getWidth();
				float h = template.getHeight();
				int top = 0;
				int right = 0;
				int bottom = 0;
				int left = 0;
				
				if(!rotated) {
					top = tr.top;
					right = (int) (w - tr.left - tr.width());
					bottom = (int) (h - tr.top - tr.height());
					left = tr.left;
				} else {
					int selectedWidth = template.getSelectedWidth();
					int selectedHeight = template.getSelectedHeight();
					
					float wfactor = selectedWidth / w;
					float hfactor = selectedHeight / h;
					// scale fit
					float fit = Math.min(wfactor, hfactor);
					
					float ntw = w * fit;
					float nth = h * fit;
					
					float diffx = selectedWidth - ntw;
					float diffy = selectedHeight - nth;
					
					float gravityX = 0;
					float gravityY = 0;
					
					
					left = (int) ((tr.left * fit) + Math.max(gravityX, diffx / 2));
					top = (int) ((tr.top * fit) + Math.max(gravityY, diffy / 2));
					right = (int) (selectedWidth - left - (tr.width() * fit));
					bottom = (int) (selectedHeight - top - (tr.height() * fit));
				}
				
				RemoteViews linearLayout = new RemoteViews(packageName, LayoutIds.widget_toucharea);

				// transparent spacer bitmaps position the touch area inside the widget
				setTouchAreaBitmap(linearLayout, IdRes.left_padding, left, 1);
				setTouchAreaBitmap(linearLayout, IdRes.right_padding, right, 1);
				setTouchAreaBitmap(linearLayout, IdRes.top_padding, 1, top);
				setTouchAreaBitmap(linearLayout, IdRes.bottom_padding, 1, bottom);
				
				linearLayout.setOnClickPendingIntent(IdRes.touch_area, clickIntent);
				views.addView(IdRes.widget_content, linearLayout);
			}
		}
	}
	

	private static void setTouchAreaBitmap(RemoteViews linearLayout, int view, int width, int height) {
		final int bitmapWidth = Math.max(1, width);
		final int bitmapHeight = Math.max(1, height);
		
		try
		{
			Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
			linearLayout.setImageViewBitmap(view, b);
		}
		catch(OutOfMemoryError e)
		{
			Logger.error("UpdateManager", "Unable to allocate touch area, memory full");
		}

		
	}

	/**
	 * 
	 * @return false if we need to wait with drawing because we don't know the size yet
	 */
	private static boolean loadConfiguration(final Template template, final Context c, int widgetId, String config) {
		Logger.info("UpdateManager", "Loading configuration for Qualevik Widget: " + widgetId);

		File selectedFile = new File(config);
		
		float density = c.getResources().getDisplayMetrics().density;
		double sizeFactor = 1;
		
		final int height, width;
		
		Uri uri = Uri.parse("content://com.mycolorscreen.themer.widgetinfo/" + widgetId);

		Cursor query = c.getContentResolver().query(uri, null, null, null, null);
		if(query != null && query.moveToFirst()) {
			
			// Get current widget size in dp
			int x = query.getInt(query.getColumnIndex("CELL_WIDTH"));
			int y = query.getInt(query.getColumnIndex("CELL_HEIGHT"));
			int rows = query.getInt(query.getColumnIndex("NUM_ROWS"));
			int cols = query.getInt(query.getColumnIndex("NUM_COLS"));
			query.close();
			width = (x * cols);
			height = (y * rows);
 			if (Logger.DEBUG) Logger.debug("UpdateManager", "W/H C/R: " + x + "/" + y + " " + rows + "/" + cols);
 			
 			if(width == 0 || height == 0) {
 				return false;
 			}
		}
		else {
			// no provider, or a widget that it does not know
			if(query != null) query.close();
			height = 0;
			width = 0;
		}
		
		PluginLoader pl = new PluginLoader(c, 1, selectedFile.getParent());
		ThemeInfo info = new ThemeLoader(selectedFile.getName(), pl).loadInfo();
		
		if(info != null && info.height > 0 && info.width > 0 && height > 0 && width > 0) {
			double horizontalFactor = ((double) info.width * density) / width;
			double verticalFactor = ((double) info.height * density) / height;
			sizeFactor = Math.min(horizontalFactor, verticalFactor) * info.scale;
		}
		
		if(width > 0 && height > 0) {
			if(sizeFactor != 1) template.setSizeFactor(sizeFactor);
			template.setSize(width, height);
		} else {
			Logger.warn("UpdateManager", "Invalid height/width from provider!");
		}
			
		
		return true;
	}

}
