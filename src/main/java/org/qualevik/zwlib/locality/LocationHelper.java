/*
 * Requests a single location fix and has it delivered to UpdateService as an intent. The network
 * provider is used when enabled, otherwise the passive one.
 */
package org.qualevik.zwlib.locality;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.util.Logger;

/**
 * Asks Android for one location fix, delivered to UpdateService as the LOCATION action.
 */
public class LocationHelper {
	private final Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void requestLocationUpdate() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Intent intent = new Intent(context, UpdateService.class).setAction("org.qualevik.zw.LOCATION");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every request. It
		// must be mutable so that the location manager can add the location extra.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
		try {
			locationManager.requestSingleUpdate(provider, pendingIntent);
		} catch (RuntimeException e) {
			// A missing location permission arrives here as a SecurityException. It is only
			// logged, and no update is requested.
			Logger.error("LocationHelper", "Location request refused: " + e.getMessage());
		}
	}
}
