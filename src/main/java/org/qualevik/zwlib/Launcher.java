/*
 * Hosts LauncherFragment in main_fragment above an ad banner, and lets that fragment open
 * MainConfiguration for a chosen widget id.
 */
package org.qualevik.zwlib;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import org.qualevik.zwlib.config.LauncherFragment;

/**
 * The launcher icon's screen: global settings and feedback, and the way to a widget's
 * configuration.
 */
public class Launcher extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.launcher);
		// On recreation the fragment manager restores the fragment itself; replacing it here again
		// would discard that restored state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(IdRes.main_fragment, new LauncherFragment()).commit();
		}
		AdsHelper.showAd(this, findViewById(IdRes.ads_banner));
	}

	@Override
	protected void onDestroy() {
		// The banner is released before super.onDestroy, while the view is still attached.
		AdsHelper.destroyAd(this, findViewById(IdRes.ads_banner));
		super.onDestroy();
	}

	public void openWidgetConfig(int widgetId) {
		startActivity(new Intent(this, MainConfiguration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}
}
