/*
 * Tests the per-widget locality choice in the configuration screen. setUp stores an automatic
 * locality under "locality" and a saved list under "localities": newline-separated entries of
 * semicolon-separated fields, the last two being scaled coordinates shown with six decimals, e.g.
 * -120464000 as -12.046400. setUp then clears the registry's cached list so it is read again from
 * those preferences. Each test opens MainConfiguration for a widget id, taps the location entry,
 * works in the LocalityListFragment that replaces the settings, and pops back to check the entry's
 * summary. Found places come from the AnsweringGeocoder shadow's static answer list.
 */
package org.qualevik.zwlib.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.preference.Preference;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.locality.LocalityAutomaticTest.AnsweringGeocoder;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget configuration's location entry opens the locality list, whose menu adds found
 * places; a choice is kept for that widget only and named by the entry's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalityListFragmentTest {
	/**
	 * Stored verbatim as a widget's choice, so the asserts compare against this exact string.
	 */
	private static final String BERLIN = "Berlin;Germany;Europe/Berlin;525200000;134050000";

	@Before
	public void setUp() throws Exception {
		TestWidgets.reset();
		WidgetRegistry registry = WidgetRegistry.getInstance(RuntimeEnvironment.getApplication());
		registry.getSharedPreferences().edit()
				.putString("locality", "Oslo;Norway;Europe/Oslo;599139000;107522000")
				.putString("localities", BERLIN + "\nLima;Peru;America/Lima;-120464000;-770428000\n").commit();
		// The automatic locality is restored from "locality" at process start, as after a restart.
		Field localities = WidgetRegistry.class.getDeclaredField("localities");
		localities.setAccessible(true);
		// With the cached list set to null, the registry rebuilds it from the preferences written
		// just above.
		localities.set(registry, null);
	}

	private static String text(ListAdapter adapter, int position, ListView list, int id) {
		// getView with a null convertView inflates a new row each time, so rows are read without
		// scrolling the list.
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void locationEntryListsLocalitiesAndStoresTheChoice() {
		MainConfiguration activity = Robolectric.buildActivity(MainConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		WidgetConfigurationFragment settings = (WidgetConfigurationFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
		Preference location = settings.findPreference("pref_widget_location");
		assertEquals("Automatic", location.getSummary());
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), location);
		shadowOf(Looper.getMainLooper()).idle();

		LocalityListFragment picker = (LocalityListFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
		ListView list = picker.getListView();
		ListAdapter adapter = list.getAdapter();
		// Three rows: the automatic entry first, then Berlin and Lima in stored order.
		assertEquals(3, adapter.getCount());
		assertEquals("Automatic (Oslo, Norway)", text(adapter, 0, list, IdRes.title));
		assertEquals("Berlin, Germany", text(adapter, 1, list, IdRes.title));
		assertEquals("-12.046400, -77.042800", text(adapter, 2, list, IdRes.summary));
		// No choice is stored for widget 7 yet, so the automatic row starts checked.
		assertEquals(0, list.getCheckedItemPosition());

		list.performItemClick(adapter.getView(1, null, list), 1, adapter.getItemId(1));
		assertEquals(1, list.getCheckedItemPosition());
		WidgetRegistry registry = WidgetRegistry.getInstance(activity);
		// The choice is written only to widget 7's preferences; widget 8's are left without the
		// key.
		assertEquals(BERLIN, registry.getTemplate(7).getPreferences().getString("pref_widget_location", null));
		assertFalse(registry.getTemplate(8).getPreferences().contains("pref_widget_location"));

		// Popping the back stack returns to the settings pane, whose location summary now names
		// the choice.
		activity.getFragmentManager().popBackStackImmediate();
		assertEquals("Berlin, Germany", settings.findPreference("pref_widget_location").getSummary());
	}

	private static void addPlace(MainConfiguration activity, String typed, Address... found) {
		// The shadow's static list is replaced on every call, so results from an earlier search
		// never carry over.
		AnsweringGeocoder.answer.clear();
		AnsweringGeocoder.answer.addAll(Arrays.asList(found));
		shadowOf(activity).clickMenuItem(IdRes.menu_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(IdRes.edt_lcity)).setText(typed);
		dialog.findViewById(IdRes.btn_lcheck).performClick();
		// Runs the search the check button posted, so its toast or result dialog exists when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Address place(String city, String country, double latitude, double longitude) {
		// A fixed locale makes the stored place names independent of the test machine's default
		// locale.
		Address address = new Address(Locale.ENGLISH);
		address.setLocality(city);
		address.setCountryName(country);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	@Test
	@Config(shadows = AnsweringGeocoder.class)
	public void menuAddsFoundPlacesAndDeleteRemovesSavedOnes() {
		MainConfiguration activity = Robolectric.buildActivity(MainConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		WidgetConfigurationFragment settings = (WidgetConfigurationFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_widget_location"));
		shadowOf(Looper.getMainLooper()).idle();
		LocalityListFragment picker = (LocalityListFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
		ListView list = picker.getListView();

		// A whitespace-only entry is refused as empty, even though the geocoder has a result
		// ready.
		addPlace(activity, " ", place("Oslo", "Norway", 59.9, 10.7));
		assertEquals("Type a place to search for.", ShadowToast.getTextOfLatestToast());
		// An address without a locality counts as no match, and the list keeps its three rows.
		addPlace(activity, "Atlantis", place(null, "Nowhere", 0, 0));
		assertEquals("No place found for \"Atlantis\".", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());

		addPlace(activity, "Tokyo", place("Tokyo", "Japan", 35.6895, 139.6917));
		// The search shows a dialog of results, and item 0 takes the first place found.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		addPlace(activity, "Paris", place("Paris", "France", 48.8566, 2.3522));
		assertEquals("Paris, France", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Tokyo, Japan", text(list.getAdapter(), 3, list, IdRes.title));
		// The saved list has no automatic entry, so index 2 is Tokyo. With no zone in the Address,
		// it gets the device's default time zone.
		assertEquals(TimeZone.getDefault().getID(), WidgetRegistry.getInstance(activity).getLocalities().getList().get(2).getTimeZoneId());

		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		picker.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		// The automatic row at position 0 offers no context menu items, so it cannot be deleted.
		assertEquals(0, menu.size());
		// Row 3 is Tokyo. Deleting it leaves four rows and removes it from the stored list.
		ModuleListFragmentTest.context(activity, 3, IdRes.menu_delete);
		assertEquals(4, list.getAdapter().getCount());
		assertFalse(WidgetRegistry.getInstance(activity).getSharedPreferences().getString("localities", "").contains("Tokyo"));

		// After the delete, row 3 holds Paris, which becomes widget 7's choice.
		list.performItemClick(null, 3, 3);
		activity.getFragmentManager().popBackStackImmediate();
		assertEquals("Paris, France", settings.findPreference("pref_widget_location").getSummary());
	}

	@Test
	public void reopenedListChecksTheStoredChoiceAndAutomaticKeepsTheXmlSummary() {
		WidgetRegistry.getInstance(RuntimeEnvironment.getApplication()).getTemplate(3).getPreferences().edit()
				.putString("pref_widget_location", BERLIN).commit();
		MainConfiguration activity = Robolectric.buildActivity(MainConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3)).setup().get();
		WidgetConfigurationFragment settings = (WidgetConfigurationFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_widget_location"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((LocalityListFragment) activity.getFragmentManager().findFragmentById(IdRes.main_fragment)).getListView();
		assertEquals(1, list.getCheckedItemPosition());

		list.performItemClick(null, 0, 0);
		// Choosing automatic stores an empty string instead of removing the key.
		assertEquals("", WidgetRegistry.getInstance(activity).getTemplate(3).getPreferences().getString("pref_widget_location", null));
		// No summary for the empty choice means the preference keeps the summary from its XML,
		// "Automatic".
		assertNull(new LocalityListFragment().getSummaryFor(""));
		activity.getFragmentManager().popBackStackImmediate();
		assertEquals("Automatic", settings.findPreference("pref_widget_location").getSummary());
	}
}
