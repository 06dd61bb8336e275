/*
 * Drives the location-based locality path end to end under Robolectric. Each test seeds the shadow
 * LocationManager with a last known fix and sets what the shadowed Geocoder or HttpReader answers.
 * It then queues a widget update or fires a time tick, and inspects the saved "locality"
 * preference, the current AutomaticLocality and the widget's redraw flag. setUp must run first: it
 * resets the test widgets, grants both location permissions, installs a three-hour-old network fix
 * and empties the shared geocoder answer.
 */
package org.qualevik.zwlib.locality;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.util.HttpReader;
import org.qualevik.zwlib.widget.UpdateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A queued service run requests a fix, reverse-geocodes the last known location (the HTTP
 * geocoder has no network here, so the Android one answers), saves it and redraws the widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalityAutomaticTest.AnsweringGeocoder.class)
public class LocalityAutomaticTest {
	/** Every Geocoder answers with the same addresses, to a place or to a name. */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * Static, so every Geocoder instance returns the same list; setUp clears it, and a test
		 * that adds nothing gets an empty answer from every query.
		 */
		public static List<Address> answer = new ArrayList<Address>();

		/**
		 * The coordinates and the limit are ignored; the shared list itself is returned.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}

		/**
		 * The name and the limit are ignored, as in getFromLocation.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			return answer;
		}
	}

	/** The online geocoder's reply, with whitespace between the elements. */
	@Implements(HttpReader.class)
	public static class OnlineReply {
		@Implementation
		public static Reader openUrl(String url) {
			// Newlines and spaces sit between the elements, so the city has to be read from the
			// element text and not from the whitespace around it.
			return new StringReader("<ResultSet>\n <Result>\n  <city>Bergen</city>\n  <country>Norway</country>\n </Result>\n</ResultSet>");
		}
	}

	private Application app;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		TestWidgets.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location stale = new Location(LocationManager.NETWORK_PROVIDER);
		stale.setLatitude(59.9139);
		stale.setLongitude(10.7522);
		// 3 * 3600000 ms is three hours; with a fix this old the service asks Android for a new
		// one, as the first test asserts.
		stale.setTime(System.currentTimeMillis() - 3 * 3600000L);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, stale);
		// The list is static, so without this clear one test's addresses would leak into the next.
		AnsweringGeocoder.answer.clear();
	}

	/**
	 * Adds the widget, marks its template configured, queues an update for the registry's current
	 * locality and runs all queued updates at once; the template is returned so callers can check
	 * needsRedraw.
	 */
	private Template runService(int widgetId) throws Exception {
		TestWidgets.add(widgetId);
		TestWidgets.reset(); // bound to the home screen, but not drawn yet
		WidgetRegistry registry = WidgetRegistry.getInstance(app);
		Template template = registry.getTemplate(widgetId);
		template.setConfigured();
		// The update is queued against the current automatic locality, so the service geocodes
		// that one.
		UpdateService.queueUpdate(registry.getLocalities().getCurrent(), widgetId);
		UpdateService.performUpdates(app, false);
		return template;
	}

	@Test
	public void serviceRunGeocodesSavesAndRedraws() throws Exception {
		Address address = new Address(Locale.ENGLISH);
		address.setSubLocality("Sentrum");
		address.setCountryName("Norway");
		AnsweringGeocoder.answer.add(address);

		Template template = runService(5);

		String saved = WidgetRegistry.getInstance(app).getSharedPreferences().getString("locality", "");
		// The address carries only a sub-locality, and it becomes the id; only the "id;country;"
		// prefix is compared because the zone and coordinates follow it.
		assertTrue(saved, saved.startsWith("Sentrum;Norway;"));
		AutomaticLocality current = WidgetRegistry.getInstance(app).getLocalities().getCurrent();
		assertEquals("Sentrum", current.getLocalityId());
		// The latitude comes from the stale fix, since the address carries no coordinates.
		assertEquals(59.9139, current.getLatitude(), 1e-9);
		// False here means the service run drew the widget.
		assertFalse(template.needsRedraw());
		// The stale fix made it ask Android for one fix, delivered to the service as LOCATION.
		List<PendingIntent> requests = shadowOf(locationManager).getLocationUpdatePendingIntents();
		assertEquals(1, requests.size());
		assertEquals("org.qualevik.zw.LOCATION", shadowOf(requests.get(0)).getSavedIntent().getAction());
		assertEquals(UpdateService.class.getName(), shadowOf(requests.get(0)).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(shadows = OnlineReply.class, instrumentedPackages = "org.qualevik.zwlib.util")
	public void onlineGeocoderKeepsTheCityOfAnIndentedReply() throws Exception {
		// The Android geocoder's answer is left empty, so the id can only come from the HTTP
		// reply; instrumentedPackages lets Robolectric apply the OnlineReply shadow to HttpReader.
		runService(8);
		assertEquals("Bergen", WidgetRegistry.getInstance(app).getLocalities().getCurrent().getLocalityId());
	}

	@Test
	public void minuteTickAfterAFixGeocodesAndRedrawsAnUnchangedWidget() throws Exception {
		TestWidgets.add(7);
		Template template = WidgetRegistry.getInstance(app).getTemplate(7);
		template.setConfigured();
		// Draws widget 7 once, so the later check starts from a widget with nothing pending.
		UpdateManager.updateWidget(app, 7, true);
		TestWidgets.reset();
		// After the reset the widget is registered with the service directly, so the tick has a
		// widget to update.
		UpdateService.registerWidget(7);
		assertFalse(template.needsRedraw());

		Address address = new Address(Locale.ENGLISH);
		address.setLocality("Oslo");
		address.setCountryName("Norway");
		AnsweringGeocoder.answer.add(address);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// A fix stamped now counts as fresh; its coordinates stay at the Location defaults.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The broadcast reaches its receiver only when the main looper idles; the service built
		// next then performs the update.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(UpdateService.class).create().get().run();

		String saved = WidgetRegistry.getInstance(app).getSharedPreferences().getString("locality", "");
		assertTrue(saved, saved.startsWith("Oslo;Norway;"));
		// The widget's layout did not change, yet the new locality still caused a redraw, leaving
		// nothing pending.
		assertFalse(template.needsRedraw());
	}

	@Test
	public void failedGeocodeSavesNothingAndSkipsTheRedraw() throws Exception {
		Address address = new Address(Locale.ENGLISH);
		address.setLocality("Oslo");
		AnsweringGeocoder.answer.add(address);
		// With this preference on and an address that has no country, the run must end without a
		// saved locality.
		WidgetRegistry.getInstance(app).getGlobalPreset().setBoolean("pref_global_aternategeocoder", true);

		Template template = runService(6);

		assertFalse(WidgetRegistry.getInstance(app).getSharedPreferences().contains("locality"));
		// True means the widget was not drawn after the failed geocode.
		assertTrue(template.needsRedraw());
		// The fix is still requested once, even though geocoding failed.
		assertEquals(1, shadowOf(locationManager).getLocationUpdatePendingIntents().size());
	}
}
