// Plain stand-in for the Google Play ads SDK, written from this project's callers.
package com.google.android.gms.ads;

/** Ad size. */
public class e {

	/** Banner. */
	public static final e a = new e();

	private e() {
	}
}
