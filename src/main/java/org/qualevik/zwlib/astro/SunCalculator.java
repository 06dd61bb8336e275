/*
 * Stores local noon of the requested day and computes each crossing only when asked, so calling
 * setAltitude between calls changes later results. crossing starts at that noon and, four times,
 * shifts the time by the gap between the sun's hour angle from position and the target hour angle.
 */
package org.qualevik.zwlib.astro;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset from the NOAA solar position formulas. The altitude is that of the sun's
 * centre at the crossing, in degrees. Both times belong to the solar noon nearest local noon of
 * the day of c in tz, so at high latitude a sunset can fall just after midnight.
 */
public class SunCalculator {

	/**
	 * The sun's hour angle moves 360 degrees in 86400000 ms, so one degree equals 240000 ms.
	 */
	private static final double MILLIS_PER_DEGREE = 240000d;

	private final long noon;
	private final double lat;
	private final double lon;
	private final TimeZone tz;
	private double altitude;

	public SunCalculator(Calendar c, double lat, double lon, TimeZone tz, double altitude) {
		Calendar local = Calendar.getInstance(tz);
		local.setTimeInMillis(c.getTimeInMillis());
		local.set(Calendar.HOUR_OF_DAY, 12);
		local.set(Calendar.MINUTE, 0);
		local.set(Calendar.SECOND, 0);
		local.set(Calendar.MILLISECOND, 0);
		this.noon = local.getTimeInMillis();
		this.lat = Math.toRadians(lat);
		this.lon = lon;
		this.tz = tz;
		this.altitude = altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public Calendar getSunrise() {
		return crossing(-1);
	}

	public Calendar getSunset() {
		return crossing(1);
	}

	/**
	 * side is -1 for the morning crossing and 1 for the evening one. Each pass moves t to where
	 * the hour angle equals the crossing's, using the sun's position at the previous t.
	 */
	private Calendar crossing(int side) {
		long t = noon;
		for (int i = 0; i < 4; i++) {
			double[] sun = position(t);
			double cosH = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(sun[0]))
					/ (Math.cos(lat) * Math.cos(sun[0]));
			// Outside -1 to 1 the sun never reaches the altitude that day, as in polar day or
			// night, and null is returned.
			if (cosH < -1 || cosH > 1) {
				return null;
			}
			double diff = sun[1] - side * Math.toDegrees(Math.acos(cosH));
			// The first step is not wrapped, so it keeps its side. For example, with hour angle -5
			// and acos 178, a sunset step of -183 moves 12.2 hours later, while wrapping to 177
			// would move it into the morning. Later steps are small and are wrapped.
			if (i > 0) {
				diff = normalize(diff);
			}
			t -= Math.round(diff * MILLIS_PER_DEGREE);
		}
		Calendar result = Calendar.getInstance(tz);
		result.setTimeInMillis(t);
		return result;
	}

	/**
	 * Returns the declination in radians and the hour angle in degrees (-180 up to 180) at t.
	 */
	private double[] position(long t) {
		double jd = t / 86400000d + 2440587.5d;
		double T = (jd - 2451545d) / 36525d;
		double l0 = Math.toRadians(280.46646d + T * (36000.76983d + T * 0.0003032d));
		double m = Math.toRadians(357.52911d + T * (35999.05029d - T * 0.0001537d));
		double e = 0.016708634d - T * (0.000042037d + T * 0.0000001267d);
		double center = Math.sin(m) * (1.914602d - T * (0.004817d + T * 0.000014d))
				+ Math.sin(2 * m) * (0.019993d - T * 0.000101d) + Math.sin(3 * m) * 0.000289d;
		double omega = Math.toRadians(125.04d - 1934.136d * T);
		double lambda = Math.toRadians(Math.toDegrees(l0) + center - 0.00569d - 0.00478d * Math.sin(omega));
		double eps = Math.toRadians(23d + (26d + (21.448d - T * (46.815d + T * (0.00059d - T * 0.001813d))) / 60d) / 60d
				+ 0.00256d * Math.cos(omega));
		double declination = Math.asin(Math.sin(eps) * Math.sin(lambda));
		double y = Math.pow(Math.tan(eps / 2), 2);
		// Equation of time in minutes.
		double eot = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
				+ 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5d * y * y * Math.sin(4 * l0)
				- 1.25d * e * e * Math.sin(2 * m));
		// floorMod keeps the minutes of the UTC day between 0 and 1440, including times before
		// 1970.
		double utcMinutes = Math.floorMod(t, 86400000L) / 60000d;
		// True solar minutes are UTC minutes plus the equation of time plus 4 per degree of east
		// longitude; dividing by 4 gives degrees, and subtracting 180 makes solar noon 0.
		double hourAngle = normalize((utcMinutes + eot + 4 * lon) / 4 - 180);
		return new double[] { declination, hourAngle };
	}

	private static double normalize(double degrees) {
		// Wraps to the range from -180 up to but not including 180: 190 becomes -170, 180 becomes
		// -180, and -180 stays -180.
		return degrees - 360 * Math.floor((degrees + 180) / 360);
	}
}
