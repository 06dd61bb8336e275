/*
 * Turns a tap on a home screen widget into an action. createPendingIntent builds the intent a
 * widget view fires, carrying the widget id and module index both as extras and in its data URI.
 * onCreate reads them back, looks up the widget's template through WidgetRegistry, and then opens
 * MainConfiguration for that widget, starts a ClickUpdateTask or simply finishes.
 */
package org.qualevik.zwlib;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * Receives taps on a widget: a module tap runs the module's click action, any other tap, or a tap
 * on a widget not yet configured, opens that widget's configuration.
 */
public class ClickActivity extends Activity {
	/**
	 * Extra key for the module index; createPendingIntent writes it and onCreate reads it, so both
	 * must use this constant.
	 */
	static final String EXTRA_MODULE = "org.qualevik.zw.MODULE";

	/**
	 * moduleIndex -1 stands for the whole widget.
	 */
	public static PendingIntent createPendingIntent(Context context, int widgetId, int moduleIndex) {
		Intent intent = new Intent(context, ClickActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(EXTRA_MODULE, moduleIndex);
		// The data keeps the intents of different widgets and modules apart.
		intent.setData(Uri.parse("zw://widget/" + widgetId + "/" + moduleIndex));
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same data, so a
		// reused widget id gets current extras; FLAG_IMMUTABLE keeps them fixed once handed out.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// A missing extra reads as -1, the same as a whole-widget tap.
		int moduleIndex = getIntent().getIntExtra(EXTRA_MODULE, -1);
		Template template = WidgetRegistry.getInstance(this).getTemplate(widgetId);
		Module module = template.getModule(moduleIndex);
		if (Logger.DEBUG) Logger.debug("ClickActivity", "Click on " + widgetId + "/" + moduleIndex);
		// An unconfigured widget always goes to its configuration, whatever was tapped. Calling
		// finish after startActivity keeps this activity from staying behind the configuration
		// screen.
		if (!template.isConfigured() || module == null) {
			startActivity(new Intent(this, MainConfiguration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
			finish();
		} else if ("update".equals(module.getClickAction())) {
			// Only the click action "update" is handled here; any other action falls through and
			// just closes the activity.
			new ClickUpdateTask(this).execute();
		} else {
			finish();
		}
	}
}
