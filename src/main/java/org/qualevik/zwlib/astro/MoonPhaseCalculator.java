/*
 * Computes the elongation and the moon's ecliptic latitude once, using MoonCalculator.ecliptic for
 * the moon and a short mean-anomaly series for the sun. Both getters work from these two fields.
 */
package org.qualevik.zwlib.astro;

import java.util.Calendar;

/**
 * Illuminated fraction and age of the moon at the instant of c, from the moon's elongation from
 * the sun.
 */
public class MoonPhaseCalculator {

	private static final double SYNODIC_MONTH = 29.530588853d;

	/** Moon's ecliptic longitude less the sun's, 0 up to 360 degrees. */
	private final double elongation;
	private final double latitude;

	public MoonPhaseCalculator(Calendar c) {
		double jd = c.getTimeInMillis() / 86400000d + 2440587.5d;
		double T = (jd - 2451545d) / 36525d;
		double m = Math.toRadians(357.52911d + 35999.05029d * T);
		double sun = 280.46646d + 36000.76983d * T + 1.914602d * Math.sin(m) + 0.019993d * Math.sin(2 * m);
		double[] moon = MoonCalculator.ecliptic(jd);
		// The double modulo keeps negative values in range: -30 % 360 is -30, and adding 360 then
		// taking the modulo again gives 330.
		elongation = ((moon[0] - sun) % 360 + 360) % 360;
		latitude = Math.toRadians(moon[1]);
	}

	public int getIllumination() {
		// Gives the percent lit: elongation 90 with latitude 0 gives 50 * (1 - 0) = 50, and 180
		// gives 100.
		return (int) Math.round(50 * (1 - Math.cos(latitude) * Math.cos(Math.toRadians(elongation))));
	}

	// Age in days since new moon, 0 up to 29.53, in proportion to the elongation.
	public double getPhase() {
		return elongation / 360 * SYNODIC_MONTH;
	}
}
