// Plain stand-in for the HockeyApp crash reporting SDK, written from this project's callers.
package net.hockeyapp.android;

/**
 * Crash listener. h puts d() and e() into each report; the flags a(), f() and g() are what
 * CrashListener overrides and are not read by this stand-in.
 */
public abstract class g {

	public boolean a() {
		return false;
	}

	/** Description added to a report, or null for none. */
	public String d() {
		return null;
	}

	/** User id added to a report, or null for none. */
	public String e() {
		return null;
	}

	public boolean f() {
		return false;
	}

	public boolean g() {
		return false;
	}
}
