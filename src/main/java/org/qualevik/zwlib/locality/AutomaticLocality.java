/*
 * A Locality whose coordinates come from the device's last known fix rather than from the stored
 * values, and whose time zone is always the device default. updateLocation is the periodic driver:
 * it asks the registry's location helper for a new fix when the known one is missing or stale, and
 * reverse-geocodes the position into a city and country. On success it saves the serialized
 * locality to the registry's shared preferences. Geocoding tries an HTTP placefinder query and the
 * platform Geocoder in an order set by the global preset, falling back to the other when the first
 * fails. The timestamp fields and the failure count persist across calls and throttle both kinds
 * of request.
 */
package org.qualevik.zwlib.locality;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.util.HttpReader;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;
import org.qualevik.zwlib.widget.WidgetRegistry;

public final class AutomaticLocality extends Locality
  implements LocalityProvider
{
  private Context context;
  private LocationManager locationManager;
  /**
   * Wall-clock milliseconds of the last location request; 0 means never, so the first call is not
   * throttled.
   */
  private long lastLocationRequestTime = 0L;
  private long lastGeocodeAttemptTime = 0L;
  /**
   * Coordinates at the last successful geocode, compared with the current ones to detect a move of
   * more than 0.01 degrees.
   */
  private double geocodedLatitude = 0.0D;
  private double geocodedLongitude = 0.0D;
  private long lastGeocodeTime = 0L;
  /**
   * Incremented on every geocode attempt and reset to 0 on success, so it counts consecutive
   * failures; it is passed to getUpdateIntervalMs.
   */
  private int failedGeocodeCount = 0;

  public AutomaticLocality(Context context, String locality)
  {
    super(locality);
    this.context = context;
    // getSystemService can return null; the null checks below then fall back to the stored
    // coordinates.
    this.locationManager = ((LocationManager)context.getSystemService("location"));
  }

  @Override
  public double getLatitude()
  {
    // Falls back to the coordinates parsed from the locality string when there is no location
    // manager or no known fix.
    if (this.locationManager != null)
    {
      Location location = getLastLocation();
      if (location != null)
        return location.getLatitude();
    }
    return super.getLatitude();
  }

  @Override
  public double getLongitude()
  {
    if (this.locationManager != null)
    {
      Location location = getLastLocation();
      if (location != null)
        return location.getLongitude();
    }
    return super.getLongitude();
  }

  private Location getLastLocation()
  {
    if (this.locationManager != null)
    {
      // Providers are tried in the order passive, network, gps, and the first non-null fix wins
      // whatever its age or accuracy, so a stale passive fix is preferred to a fresh GPS one.
      Location location = this.locationManager.getLastKnownLocation("passive");
      if (location != null)
        return location;
      location = this.locationManager.getLastKnownLocation("network");
      if (location != null)
        return location;
      location = this.locationManager.getLastKnownLocation("gps");
      if (location != null)
        return location;
    }
    return null;
  }

  @Override
  public String getTimeZoneId()
  {
    // The stored time zone id is ignored; the device default is always used.
    return TimeZone.getDefault().getID();
  }

  @Override
  public TimeZone getTimeZone()
  {
    return TimeZone.getDefault();
  }

  @Override
  public Calendar getLocalCalendar()
  {
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeZone(getTimeZone());
    return calendar;
  }

  @Override
  public boolean updateLocation(boolean force)
  {
    boolean updated = false;
    WidgetRegistry registry = WidgetRegistry.getInstance(this.context);
    GlobalPreset preset = registry.getGlobalPreset();
    int updateInterval = preset.getUpdateIntervalMs(this.failedGeocodeCount);
    int maxLocationAge = preset.getRefreshIntervalMs();
    long now = System.currentTimeMillis();
    Location location = getLastLocation();
    // Refreshes the cached day-0 forecast, only when a fix exists.
    if (location != null)
      ensureForecast(0);
    // A location request is sent when forced, or when the fix is missing or older than the refresh
    // interval and no request was made within the update interval. With a 10-minute update
    // interval and a 30-minute maximum age, a fix 40 minutes old and a last request 15 minutes ago
    // trigger a request.
    if ((((location == null) || (now - location.getTime() > maxLocationAge)) && (now - this.lastLocationRequestTime > updateInterval)) || (force))
    {
      this.lastLocationRequestTime = System.currentTimeMillis();
      if (Logger.DEBUG)
        Logger.debug("AutomaticLocality", "Requesting full location update");
      registry.getLocationHelper().requestLocationUpdate();
    }
    // Needs a fix. Unless forced, it runs only once the update interval has passed since the last
    // attempt, and either the fix was taken at or after the last successful geocode or either
    // coordinate moved more than 0.01 degrees. With lastGeocodeTime still 0, the first of these
    // holds for any fix.
    if ((location != null) && (((now - this.lastGeocodeAttemptTime > updateInterval) && ((this.lastGeocodeTime <= location.getTime()) || (Math.abs(this.geocodedLatitude - getLatitude()) > 0.01D) || (Math.abs(this.geocodedLongitude - getLongitude()) > 0.01D))) || (force)))
    {
      this.lastGeocodeAttemptTime = System.currentTimeMillis();
      // Counted before trying, so a failure leaves the count raised and only a success resets it.
      this.failedGeocodeCount += 1;
      if (updateGeocode())
      {
        if (Logger.DEBUG)
          Logger.debug("AutomaticLocality", "Geocode updated: " + serialize());
        this.failedGeocodeCount = 0;
        this.lastGeocodeTime = System.currentTimeMillis();
        this.geocodedLatitude = getLatitude();
        this.geocodedLongitude = getLongitude();
        SharedPreferences.Editor editor = registry.getSharedPreferences().edit();
        // Saved under the "locality" key in the registry's preferences; commit writes
        // synchronously.
        editor.putString("locality", serialize());
        editor.commit();
        updated = true;
      }
      else if (Logger.DEBUG)
      {
        Logger.verbose("AutomaticLocality", "Update Failed: " + this.failedGeocodeCount);
      }
    }
    return updated;
  }

  private boolean updateGeocode()
  {
    if (Logger.DEBUG)
      Logger.verbose("AutomaticLocality", "Updating geo code");
    GlobalPreset preset = WidgetRegistry.getInstance(this.context).getGlobalPreset();
    boolean result;
    // The default order is the HTTP query first and then the platform Geocoder; the alternate flag
    // reverses it.
    if (!preset.isAlternateGeocoder())
    {
      result = geocodeWithYahoo(preset.getLocale(), this);
      if (!result)
        result = geocodeWithAndroid(this.context, this);
    }
    else
    {
      result = geocodeWithAndroid(this.context, this);
      if (!result)
        result = geocodeWithYahoo(preset.getLocale(), this);
    }
    return result;
  }

  private static boolean geocodeWithAndroid(Context context, Locality locality)
  {
    GlobalPreset preset = WidgetRegistry.getInstance(context).getGlobalPreset();
    Geocoder geocoder = new Geocoder(context, preset.getLocale());
    List<Address> addresses;
    try
    {
      // Asks for at most one address; an IOException from the geocoder service counts as a
      // failure.
      addresses = geocoder.getFromLocation(locality.getLatitude(), locality.getLongitude(), 1);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    // Fails on a null or empty result; otherwise nameFromAddress decides.
    return (addresses != null) && (addresses.size() > 0) && nameFromAddress(addresses.get(0), locality);
  }

  /**
   * Names the locality after the address: false, leaving it as it was, when the address has no
   * city or no country.
   */
  static boolean nameFromAddress(Address address, Locality locality)
  {
    String city = address.getLocality();
    String country = address.getCountryName();
    // The city falls back to the sub-locality, then the sub-admin area, only when the locality is
    // null: an address with no locality but sub-locality X gives city X.
    if ((city == null) && (address.getSubLocality() != null)) {
      city = address.getSubLocality();
    } else if ((city == null) && (address.getSubAdminArea() != null)) {
      city = address.getSubAdminArea();
    }
    if ((city != null) && (country != null))
    {
      // The city goes into the locality id and the country into the name, which toDisplayName
      // later renders as "id, name".
      locality.setLocalityId(city);
      locality.setName(country);
      return true;
    }
    return false;
  }

  private static boolean geocodeWithYahoo(Locale locale, Locality locality) {
      String tagName = "";
      int eventType = 0;
    if (Logger.DEBUG)
      Logger.verbose("AutomaticLocality", "Running Yahoo reverse geocoder");
    Reader reader;
    try {
        String latitude = StreamUtils.formatCoordinate(locality.getLatitude());
        String longitude = StreamUtils.formatCoordinate(locality.getLongitude());
        if (Logger.DEBUG)
          Logger.verbose("AutomaticLocality", "Geocoding: " + latitude + " / " + longitude);
        // Builds the query text from the two formatted coordinates; the response is read as XML
        // below.
        String url = String.format("https://query.yahooapis.com/v1/public/yql?q=select * from geo.placefinder where text=\"%s,%s\" and gflags=\"R\"", new Object[] { latitude, longitude, locale.toString() });

        // Any exception from opening the URL leaves reader null, so parsing is skipped and the
        // method returns false.
        reader = HttpReader.openUrl(url);
    } catch (UnsupportedEncodingException e) {
        reader = null;
        e.printStackTrace();
    } catch (ClientProtocolException e) {
        reader = null;
        e.printStackTrace();
    } catch (IOException e) {
        reader = null;
        e.printStackTrace();
    }

    if(reader != null) {
        try  {
            XmlPullParser parser = null;
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            parser = xmlFactory.newPullParser();
            parser.setInput(reader);
            eventType = parser.getEventType();
            String country = null;
            String city = null;
            tagName = "";
            // Text is assigned to the start tag that is still open. The method returns as soon as
            // both city and country are seen.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                } else if(eventType == XmlPullParser.END_TAG) {
                    // Clearing on each end tag keeps text after a closing tag from being taken as
                    // that tag's value.
                    tagName = "";
                } else if(eventType == XmlPullParser.TEXT && "city".equals(tagName)) {
                    city = parser.getText();
                } else if(eventType == XmlPullParser.TEXT && "country".equals(tagName)) {
                    country = parser.getText();
                }

                // Checked after every event, so it returns on the event that completes the pair;
                // if the document ends first, false is returned.
                if(city != null && country != null) {
                    locality.setLocalityId(city);
                    locality.setName(country);
                    return true;
                }
                eventType = parser.next();
            }
         } catch (Exception e) {
            // Any parser or I/O failure is logged and swallowed, and the result is false.
            if(Logger.DEBUG) {
                Logger.debug("AutomaticLocality", "Problem getting CITY: " + e);
            }

         e.printStackTrace();
       } finally {
            try {
                // Runs on every path, including the early return true.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
       }
    }

return false;
  }
}
