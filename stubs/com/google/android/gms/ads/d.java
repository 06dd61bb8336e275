// Plain stand-in for the Google Play ads SDK, written from this project's callers.
package com.google.android.gms.ads;

/** Ad request and its builder in one: a() returns the built request. */
public class d {

	public d a() {
		return this;
	}
}
