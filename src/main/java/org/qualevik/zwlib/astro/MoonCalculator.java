/*
 * Computes the moon events once in the constructor and caches them, so the getters only return
 * fields. The constructor samples altitude across the local day, and altitude turns the ecliptic
 * coordinates from ecliptic into equatorial and then horizontal ones. refine narrows down each
 * sign change. ecliptic has package visibility so that MoonPhaseCalculator can reuse it.
 */
package org.qualevik.zwlib.astro;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Moonrise and moonset within the local day of c in tz, from the low-precision lunar series of
 * the Astronomical Almanac (about 0.3 degrees). Altitude is sampled hourly; each horizon crossing
 * is refined by false position. A missing event is null.
 */
public class MoonCalculator {

	private static final long HOUR = 3600000L;

	private final double lat;
	private final double lon;
	private Calendar moonrise;
	private Calendar moonset;

	public MoonCalculator(Calendar c, double lat, double lon, TimeZone tz) {
		// lat is stored in radians for the trigonometry; lon stays in degrees because it is added
		// to the sidereal angle in degrees.
		this.lat = Math.toRadians(lat);
		this.lon = lon;
		Calendar day = Calendar.getInstance(tz);
		day.setTimeInMillis(c.getTimeInMillis());
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		// Adding a calendar day rather than 24 hours lets a daylight saving day last 23 or 25
		// hours, so the scan covers exactly the local day.
		day.add(Calendar.DAY_OF_MONTH, 1);
		long end = day.getTimeInMillis();

		double before = altitude(start);
		for (long t0 = start; t0 < end; t0 += HOUR) {
			long t1 = Math.min(t0 + HOUR, end);
			double after = altitude(t1);
			// A sign change between two samples means one crossing; two crossings within the same
			// hour cancel out and are not seen.
			if ((before < 0) != (after < 0)) {
				Calendar event = Calendar.getInstance(tz);
				event.setTimeInMillis(refine(t0, before, t1, after));
				// Only the first rise and first set are kept. A rise is a change from below zero
				// to zero or above.
				if (after >= 0 && moonrise == null) {
					moonrise = event;
				} else if (after < 0 && moonset == null) {
					moonset = event;
				}
			}
			before = after;
		}
	}

	public Calendar getMoonrise() {
		return moonrise;
	}

	public Calendar getMoonset() {
		return moonset;
	}

	private long refine(long t0, double a0, long t1, double a1) {
		for (int i = 0; i < 4; i++) {
			// False position finds where the line from (t0,a0) to (t1,a1) reaches zero; for
			// example, a0 = -2 and a1 = 1 over one hour give t0 + 40 minutes.
			long t = t0 + Math.round((t1 - t0) * a0 / (a0 - a1));
			double a = altitude(t);
			// Whichever end has the same sign as the new sample is replaced, so the root always
			// stays between t0 and t1.
			if ((a < 0) == (a0 < 0)) {
				t0 = t;
				a0 = a;
			} else {
				t1 = t;
				a1 = a;
			}
		}
		return t0 + Math.round((t1 - t0) * a0 / (a0 - a1));
	}

	/**
	 * Geocentric altitude of the moon's centre in degrees, less the altitude at which its upper
	 * limb touches the horizon (parallax, semidiameter and 34' of refraction).
	 */
	private double altitude(long t) {
		// Converts Unix milliseconds to a Julian day; below, 2451545 is the J2000 epoch and 36525
		// days is one Julian century.
		double jd = t / 86400000d + 2440587.5d;
		double[] moon = ecliptic(jd);
		double eps = Math.toRadians(23.439d - 0.013d * (jd - 2451545d) / 36525d);
		double l = Math.toRadians(moon[0]);
		double b = Math.toRadians(moon[1]);
		double x = Math.cos(b) * Math.cos(l);
		double y = Math.cos(eps) * Math.cos(b) * Math.sin(l) - Math.sin(eps) * Math.sin(b);
		double z = Math.sin(eps) * Math.cos(b) * Math.sin(l) + Math.cos(eps) * Math.sin(b);
		double ra = Math.atan2(y, x);
		double dec = Math.asin(z);
		double lst = Math.toRadians(280.46061837d + 360.98564736629d * (jd - 2451545d) + lon);
		double alt = Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(lst - ra));
		// With a parallax of 0.95 degrees the offset is 0.7275 * 0.95 - 0.5667, about 0.124, so
		// the moon counts as risen when its centre is about 0.124 degrees above the geometric
		// horizon.
		return Math.toDegrees(alt) - (0.7275d * moon[2] - 0.5667d);
	}

	/**
	 * Ecliptic longitude, latitude and horizontal parallax of the moon in degrees at Julian day jd.
	 */
	static double[] ecliptic(double jd) {
		double T = (jd - 2451545d) / 36525d;
		double longitude = 218.32d + 481267.881d * T
				+ 6.29d * sin(135.0d + 477198.87d * T) - 1.27d * sin(259.3d - 413335.36d * T)
				+ 0.66d * sin(235.7d + 890534.22d * T) + 0.21d * sin(269.9d + 954397.74d * T)
				- 0.19d * sin(357.5d + 35999.05d * T) - 0.11d * sin(186.5d + 966404.03d * T);
		double latitude = 5.13d * sin(93.3d + 483202.02d * T) + 0.28d * sin(228.2d + 960400.89d * T)
				- 0.28d * sin(318.3d + 6003.15d * T) - 0.17d * sin(217.6d - 407332.21d * T);
		double parallax = 0.9508d + 0.0518d * cos(135.0d + 477198.87d * T)
				+ 0.0095d * cos(259.3d - 413335.36d * T) + 0.0078d * cos(235.7d + 890534.22d * T)
				+ 0.0028d * cos(269.9d + 954397.74d * T);
		return new double[] { longitude, latitude, parallax };
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
