/*
 * Holds one place, with an id, a display name, a time zone id and coordinates, parsed from and
 * serialized to a string of five fields separated by semicolons. Coordinates are stored there as
 * integers of ten-millionths of a degree. AstroInfo results are cached per day offset, computed
 * from the current coordinates and time zone, and rebuilt when the position or the hour changes.
 * The forecast and calendar code read coordinates and zone only through the getters, so overrides
 * in subclasses carry through.
 */
package org.qualevik.zwlib.locality;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.qualevik.zwlib.astro.AstroInfo;
import org.qualevik.zwlib.util.Logger;

public class Locality
{
  private String localityId;
  private String name;
  private String timeZoneId;
  private double latitude;
  private double longitude;
  /**
   * Maps an Integer day offset to an AstroInfo; null until the first ensureForecast and again
   * after invalidate.
   */
  private HashMap forecastCache;
  /**
   * Latitude when a forecast was last added, used to detect movement.
   */
  private double cacheLatitude = 0;
  private long cacheTime = 0L;

  /**
   * For example, "A;B;Z;475000000;85000000" gives latitude 47.5 and longitude 8.5. Any other field
   * count logs an error and leaves the fields null or 0; split drops a trailing empty field, so
   * "a;b;c;1;" has only four. A non-numeric coordinate throws NumberFormatException.
   */
  public Locality(String locality)
  {
    String[] parts = locality.split(";");
    if (parts.length == 5)
    {
      this.localityId = parts[0];
      this.name = parts[1];
      this.timeZoneId = parts[2];
      this.latitude = (Double.parseDouble(parts[3]) / 1.0E+007D);
      this.longitude = (Double.parseDouble(parts[4]) / 1.0E+007D);
    }
    else
    {
      Logger.error("Locality", "Invalid locality id: " + locality);
    }
  }

  public String serialize()
  {
    // Round-trips through encodeLocation, with coordinates truncated toward zero to 7 decimal
    // places.
    return encodeLocation(this.localityId, this.name, this.timeZoneId, this.latitude, this.longitude);
  }

  public String getCoordinateString()
  {
    // Same scaling as serialize: 47.5 and 8.5 give "475000000;85000000". Longitude 180 becomes
    // 1800000000, still below the int maximum of 2147483647.
    return String.format("%s;%s", new Object[] { Integer.toString((int)(this.latitude * 1.0E+007D)), Integer.toString((int)(this.longitude * 1.0E+007D)) });
  }

  public TimeZone getTimeZone()
  {
    if (Logger.DEBUG)
      Logger.debug("Locality", "Tz: " + getTimeZoneId());
    // An unknown id yields the GMT zone.
    return TimeZone.getTimeZone(getTimeZoneId());
  }

  public Calendar getLocalCalendar()
  {
    // Starts from the current instant in GMT and shifts it by the zone difference in
    // convertToZone.
    return convertToZone(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()));
  }

  public String getLocalityId()
  {
    return this.localityId;
  }

  public String getName()
  {
    return this.name;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public String getTimeZoneId()
  {
    return this.timeZoneId;
  }

  public AstroInfo getForecast(int day)
  {
    ensureForecast(day);
    // ensureForecast has put this key in the cache, so the get finds an entry.
    return (AstroInfo)this.forecastCache.get(Integer.valueOf(day));
  }

  /**
   * Drops the computed forecasts, so the next read computes them afresh.
   */
  public void invalidate()
  {
    this.forecastCache = null;
  }

  protected void setLocalityId(String localityId)
  {
    this.localityId = localityId;
  }

  protected void setName(String name)
  {
    this.name = name;
  }

  public void setTimeZoneId(String timeZoneId)
  {
    this.timeZoneId = timeZoneId;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public String toString()
  {
    // Formatted with the default locale, so the decimal separator follows it.
    return String.format("Lat:%.3f,Long:%.3f", new Object[] { Double.valueOf(getLatitude()), Double.valueOf(getLongitude()) });
  }

  @SuppressLint("DefaultLocale")
  public String getLanguage()
  {
    // The first two letters of the language's display name, lower-cased: "English" gives "en",
    // "Deutsch" gives "de".
    return Locale.getDefault().getDisplayLanguage().substring(0, 2).toLowerCase();
  }

  public static String toDisplayName(String locality)
  {
    // Returns "id, name" for a five-field string and "Invalid" otherwise.
    if (locality.split(";").length == 5)
    {
      String[] parts = locality.split(";");
      return parts[0] + ", " + parts[1];
    }
    Logger.error("Locality", "Invalid locality id: " + locality);
    return "Invalid";
  }

  public static String encodeFields(String localityId, String name, String timeZoneId, String latitude, String longitude)
  {
    String safeLocalityId = localityId;
    if (safeLocalityId == null)
      safeLocalityId = "";
    String safeName = name;
    if (safeName == null)
      safeName = "";
    String safeTimeZoneId = timeZoneId;
    if (safeTimeZoneId == null)
      safeTimeZoneId = "";
    // Null text fields become empty, and semicolons inside them become commas so they cannot add
    // fields; the coordinate strings are used as given.
    return safeLocalityId.replace(";", ",") +
      ";" + safeName
      .replace(";", ",") +
      ";" + safeTimeZoneId
      .replace(";", ",") +
      ";" + latitude +
      ";" + longitude;
  }

  public static String encodeLocation(String localityId, String name, String timeZoneId, double latitude, double longitude)
  {
    // The cast truncates toward zero: 47.12345678 becomes 471234567.
    return encodeFields(localityId, name, timeZoneId, Integer.toString((int)(latitude * 1.0E+007D)), Integer.toString((int)(longitude * 1.0E+007D)));
  }

  @SuppressLint("UseSparseArrays")
  protected void ensureForecast(int day)
  {
    // The cache is dropped when latitude moves more than 0.01 degrees, the hour of day changes or
    // an hour has passed. Longitude is not checked.
    if ((this.forecastCache == null) || (Math.abs(this.cacheLatitude - getLatitude()) > 0.01D) || (getHourOfDay(this.cacheTime) != getHourOfDay(System.currentTimeMillis())) || (System.currentTimeMillis() - this.cacheTime >= 3600000L))
    {
      // A new map drops every cached day, not just the one requested.
      this.forecastCache = new HashMap();
      this.cacheTime = System.currentTimeMillis();
    }
    // Each day offset is computed at most once per cache lifetime.
    if (!this.forecastCache.containsKey(Integer.valueOf(day)))
    {
      Calendar calendar = Calendar.getInstance();
      // Day 2 adds 48 hours.
      calendar.add(Calendar.HOUR_OF_DAY, day * 24);
      AstroInfo astroInfo = new AstroInfo(calendar, getLatitude(), getLongitude(), getTimeZone());
      this.forecastCache.put(Integer.valueOf(day), astroInfo);
      // Updated each time a day is added, so the movement check compares against the latest
      // addition.
      this.cacheLatitude = getLatitude();
      if (Logger.DEBUG)
        Logger.verbose("Locality", astroInfo.toString());
    }
  }

  private int getHourOfDay(long timeMillis)
  {
    // The hour is taken in the device's default time zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeMillis);
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  private Calendar convertToZone(Calendar calendar)
  {
    // The instant shifts by the locality's offset minus the device's offset. For example, a
    // device at +1h and a locality at +9h move it forward 8 hours.
    calendar.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
    calendar.add(Calendar.MILLISECOND, getTimeZone().getOffset(calendar.getTimeInMillis()));
    return calendar;
  }
}
