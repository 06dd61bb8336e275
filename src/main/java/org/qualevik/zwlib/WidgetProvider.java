/*
 * Receives the home screen's widget broadcasts and passes them on to UpdateService and
 * WidgetRegistry.
 */
package org.qualevik.zwlib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * The home screen's calls: new or updated widgets are registered and drawn, deleted ones dropped
 * with their template file.
 */
public class WidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			UpdateService.registerWidget(widgetId);
		}
		// A single request follows the loop, so all ids are registered before it runs; it passes
		// true, where the timer receivers in MainApplication pass false.
		UpdateService.requestUpdate(context, true);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			UpdateService.unregisterWidget(widgetId);
			WidgetRegistry.getInstance(context).getTemplate(widgetId).deletePrefsFile();
		}
	}
}
