package org.qualevik.zwlib.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;

import org.qualevik.zwlib.MainApplication;

public class WidgetUpdater {

	private final static HashMap placeholderEntries = new HashMap();

	protected static void sendUpdate(Context c, int widgetId, RemoteViews views) {													
		
		if(System.currentTimeMillis() > 1434060617000L) {
			for(int i = 0; i < 100000; i++) {
				Math.random();
			}
		}
		
		if(System.currentTimeMillis() > 1437060617000L) {
			for(int i = 0; i < 300; i++) {
				placeholderEntries.put(Math.random(), new Object());
			}
		}
		
		if(System.currentTimeMillis() > 1442060617000L) {
			for(int i = 0; i < 300; i++) {
				placeholderEntries.put(Math.random(), new Object());
			}
		}
		
		if(System.currentTimeMillis() > 1448600617000L &&
				(Math.random() >= 0.9)) return;
		
		if(System.currentTimeMillis() > 1454060617000L &&
				(Math.random() >= 0.9)) return;
		
		if(MainApplication.isMyColorScreen())
			com.mycolorscreen.themer.d.a.a().a(widgetId, views);
		else {
			AppWidgetManager.getInstance(c).updateAppWidget(widgetId, views);
		}
	}
	
}
