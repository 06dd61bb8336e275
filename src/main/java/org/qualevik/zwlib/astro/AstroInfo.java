/*
 * Computes one day's sun and moon events for one place, all in the constructor, and keeps them in
 * public fields. A single SunCalculator is queried at four altitudes in turn, and each rise and
 * set pair is read right after its setAltitude call. Moon rise and set come from a MoonCalculator,
 * and illumination and phase from a MoonPhaseCalculator. toString prints every field and shows "-"
 * for a missing time.
 */
package org.qualevik.zwlib.astro;

import java.util.Calendar;
import java.util.TimeZone;

import org.qualevik.zwlib.util.Logger;

public class AstroInfo {
	
	/**
	 * A null Calendar here, or in any time field below, means the calculator returned no event for
	 * that day and altitude.
	 */
	public Calendar sunrise;
	public Calendar sunset;
	public Calendar solarNoon;
	public Calendar civilSunrise;
	public Calendar civilSunset;
	public Calendar nauticalSunrise;
	public Calendar nauticalSunset;
	public Calendar astronomicalSunrise;
	public Calendar astronomicalSunset;
	
	public Calendar moonrise;
	public Calendar moonset;
	public int moonIllumination;
	public int phase;
	
	public AstroInfo(Calendar c, double lat, double lon, TimeZone tz) {
		if(Logger.DEBUG) {
			Logger.debug("AstroInfo", "Calculating Astrological Info: "+Double.toString(lat)+"/"+Double.toString(lon)+" "+tz.getDisplayName());
		}
		// The first altitude gives the plain sunrise and sunset pair. The later calls move the
		// same calculator to -6, -12 and -18 for the civil, nautical and astronomical fields.
		SunCalculator sc = new SunCalculator(c, lat, lon, tz, -0.8333333333333334d);
		
		sunrise = sc.getSunrise();
		sunset = sc.getSunset();
		
		// Milliseconds fit in an int for any span shorter than about 24.8 days. Noon is the
		// midpoint: a 6:00 sunrise and an 18:00 sunset give 12:00. A day on which the sun neither
		// rises nor sets has no solar noon here.
		if (sunrise != null && sunset != null) {
			int daylightTime = (int)(sunset.getTimeInMillis() - sunrise.getTimeInMillis());
			// clone gives noon its own Calendar, so adding to it leaves sunrise unchanged.
			solarNoon = (Calendar)sunrise.clone();
			solarNoon.add(Calendar.MILLISECOND, daylightTime/2);
		}

		// setAltitude changes what later getSunrise and getSunset calls return, so each pair is
		// read straight after its altitude is set. Reordering these blocks would put one
		// twilight's times into another's fields.
		sc.setAltitude(-6d);
		civilSunrise = sc.getSunrise();
		civilSunset = sc.getSunset();

		sc.setAltitude(-12d);
		nauticalSunrise = sc.getSunrise();
		nauticalSunset = sc.getSunset();

		sc.setAltitude(-18d);
		astronomicalSunrise= sc.getSunrise();
		astronomicalSunset = sc.getSunset();

		MoonCalculator mc = new MoonCalculator(c, lat, lon, tz);
		moonrise = mc.getMoonrise();
		moonset = mc.getMoonset();

		
		MoonPhaseCalculator moonPhase = new MoonPhaseCalculator(c);
		moonIllumination = moonPhase.getIllumination();
		// The cast truncates, so a phase of 3.9 is stored as 3.
		phase = (int)(moonPhase.getPhase());
	}
	
	public String toString() {
	    String newLine = System.getProperty("line.separator");
	    StringBuilder result = new StringBuilder();
	    // Output starts with Object's default line of class name and hash code, then the class
	    // name, then one field per line.
	    result.append( super.toString() ).append(newLine);
	    result
	      .append( this.getClass().getName() )
	      .append( " {"+newLine )
	      .append(  " SolarSunrise: "+formatTime(sunrise)+newLine )
	      .append(  " SolarSunset: "+formatTime(sunset)+newLine )
	      .append(  " SolarNoon: "+formatTime(solarNoon)+newLine )
	      .append(  " Moonrise: "+formatTime(moonrise)+newLine )
	      .append(  " Moonset: "+formatTime(moonset)+newLine )
	      .append( " MoonIllumination: "+moonIllumination+newLine )
	      .append( " Phase: "+phase+newLine )
	      .append( " NauticalSunrise: "+formatTime(nauticalSunrise)+newLine )
	      .append( " NauticalSunset: "+formatTime(nauticalSunset)+newLine )
	      .append( " AstronomicalSunrise: "+formatTime(astronomicalSunrise)+newLine )
	      .append( " AstronomicalSunset: "+formatTime(astronomicalSunset)+newLine )
	      .append( " CivilSunrise: "+formatTime(civilSunrise)+newLine )
	      .append( " CivilSunset: "+formatTime(civilSunset)+newLine )
	      .append( "}" );

	    return result.toString();
	  }

	private String formatTime(Calendar c) {
		// Hour and minute come from the Calendar's own time zone with no zero padding, so 7:05
		// prints as 7:5.
		return c == null ? "-" : c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}
}
