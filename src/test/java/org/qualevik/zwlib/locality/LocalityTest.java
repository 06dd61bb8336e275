/*
 * Checks Locality's semicolon-separated serialized form and the AstroInfo forecasts built from it.
 * astro builds a calendar in a named zone at a given local date and time, and near compares the
 * hour and minute of a result with an expected clock time. Null fields mean the event does not
 * happen on that day.
 */
package org.qualevik.zwlib.locality;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.astro.AstroInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The serialized form, and forecasts checked against published tables (P. Schlyter's
 * Sundsvall 2001 rise/set tables, a K-State note on civil twilight in Manhattan KS).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalityTest {
	/**
	 * The month m is zero-based, as Calendar uses it, so 0 is January.
	 */
	private static AstroInfo astro(double lat, double lon, String zone, int y, int m, int d, int h, int min) {
		TimeZone tz = TimeZone.getTimeZone(zone);
		Calendar c = Calendar.getInstance(tz);
		// clear() zeroes the seconds and milliseconds, so the instant is exactly h:min local time.
		c.clear();
		c.set(y, m, d, h, min);
		return new AstroInfo(c, lat, lon, tz);
	}

	/** Asserts the local time of c is hh:mm within three minutes. */
	private static void near(String hhmm, Calendar c) {
		assertNotNull(hhmm, c);
		// "09:18" becomes 9 * 60 + 18 = 558 minutes; the minutes are read from index 3, after the
		// colon.
		int expected = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
		int actual = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// An actual 9:21 is 561 minutes, three off, and passes; 9:22 fails, and the message prints
		// hours and minutes without zero padding.
		assertTrue(hhmm + " but was " + actual / 60 + ":" + actual % 60, Math.abs(expected - actual) <= 3);
	}

	@Test
	public void forecastMatchesPublishedTables() {
		// Sundsvall, 1 January 2001 (CET): sun 9:18-14:31, moon 11:47-22:33.
		AstroInfo a = astro(62.392, 17.290, "Europe/Stockholm", 2001, 0, 1, 12, 0);
		near("09:18", a.sunrise);
		near("14:31", a.sunset);
		near("11:47", a.moonrise);
		near("22:33", a.moonset);
		// The sunrise must fall on the requested day, not on the next one.
		assertEquals(1, a.sunrise.get(Calendar.DAY_OF_MONTH));
		// Events must run in order from astronomical dawn, through noon, to astronomical dusk.
		assertTrue(a.astronomicalSunrise.before(a.nauticalSunrise) && a.nauticalSunrise.before(a.civilSunrise)
				&& a.civilSunrise.before(a.sunrise) && a.solarNoon.before(a.sunset) && a.sunset.before(a.civilSunset)
				&& a.civilSunset.before(a.nauticalSunset) && a.nauticalSunset.before(a.astronomicalSunset));
		// 3 January 2001: the moon rises at 11:58 and sets only after midnight.
		a = astro(62.392, 17.290, "Europe/Stockholm", 2001, 0, 3, 12, 0);
		near("11:58", a.moonrise);
		// A moonset after midnight belongs to the next day, so this day has none.
		assertNull(a.moonset);
		// Manhattan, Kansas, 27 April 2018: civil twilight ends 20:44 CDT.
		near("20:44", astro(39.1836, -96.5717, "America/Chicago", 2018, 3, 27, 12, 0).civilSunset);
		// London at the June solstice: sun 4:43-21:21 BST, nautical twilight, no astronomical night.
		a = astro(51.5074, -0.1278, "Europe/London", 2024, 5, 21, 12, 0);
		near("04:43", a.sunrise);
		near("21:21", a.sunset);
		assertNotNull(a.nauticalSunset);
		// At the solstice London's sun never sinks far enough for astronomical twilight, while
		// nautical twilight still ends.
		assertNull(a.astronomicalSunrise);
		assertNull(a.astronomicalSunset);
		// Midnight sun in Tromso: no sunrise, no sunset, no solar noon.
		a = astro(69.6496, 18.9560, "Europe/Oslo", 2024, 5, 21, 12, 0);
		// The sun stays above the horizon all day, so there is no rise and no noon.
		assertNull(a.sunrise);
		assertNull(a.solarNoon);
		// Full moon of the 9 January 2001 lunar eclipse; new moon of the 8 April 2024 solar eclipse.
		a = astro(62.392, 17.290, "UTC", 2001, 0, 9, 20, 20);
		assertTrue(a.moonIllumination >= 99);
		// Phase 14 marks a full moon, and a new moon may come out as 0 or 29.
		assertEquals(14, a.phase);
		a = astro(51.5074, -0.1278, "UTC", 2024, 3, 8, 18, 21);
		assertTrue(a.moonIllumination <= 1);
		assertTrue(a.phase == 0 || a.phase == 29);
	}

	@Test
	public void todaysForecastFromALocality() {
		// Fields are id;country;zone;latitude;longitude, with coordinates in ten-millionths of a
		// degree: 515074000 is 51.5074 and -1278000 is -0.1278.
		Locality london = new Locality("London;United Kingdom;Europe/London;515074000;-1278000");
		AstroInfo a = london.getForecast(0);
		Calendar today = Calendar.getInstance(london.getTimeZone());
		assertEquals(today.get(Calendar.YEAR), a.sunrise.get(Calendar.YEAR));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), a.sunrise.get(Calendar.DAY_OF_YEAR));
		assertTrue(a.civilSunrise.before(a.sunrise) && a.sunrise.before(a.sunset) && a.sunset.before(a.civilSunset));
		// Asking again for day offset 0 returns the same cached object.
		assertSame(a, london.getForecast(0));
		// Offset 1 is the next day, so its sunrise follows today's sunset.
		assertTrue(london.getForecast(1).sunrise.after(a.sunset));
	}

	@Test
	public void invalidStringLogsAndStaysEmpty() {
		// With only three fields the string is rejected: the constructor logs it under "Locality"
		// and leaves null strings and a zero latitude.
		Locality invalid = new Locality("Paris;France;48.85");
		assertNull(invalid.getLocalityId());
		assertNull(invalid.getName());
		assertNull(invalid.getTimeZoneId());
		assertEquals(0d, invalid.getLatitude(), 0d);
		assertEquals("Invalid", Locality.toDisplayName("Paris;France;48.85"));
		assertTrue(ShadowLog.getLogsForTag("Locality").get(0).msg.contains("Paris;France;48.85"));
	}

	@Test
	public void encodeAndParseRoundTrip() {
		// A semicolon inside the id is turned into a comma so it cannot split a field, and a null
		// zone is written as an empty field.
		String encoded = Locality.encodeLocation("Saint;Denis", "Réunion", null, -20.8821, 55.4507);
		assertTrue(encoded, encoded.startsWith("Saint,Denis;Réunion;;-2088"));
		Locality parsed = new Locality(encoded);
		assertEquals("Saint,Denis", parsed.getLocalityId());
		assertEquals("", parsed.getTimeZoneId());
		assertEquals(-20.8821, parsed.getLatitude(), 1e-6);
		assertEquals(55.4507, parsed.getLongitude(), 1e-6);
		// The display name joins the id and the country with ", ".
		assertEquals("Saint,Denis, Réunion", Locality.toDisplayName(parsed.serialize()));
		assertEquals(encoded, parsed.serialize());
		// The coordinate string truncates toward zero instead of rounding.
		assertEquals("514877399;-1278999", new Locality("a;b;UTC;514877399.9;-1278999.9").getCoordinateString());
	}
}
