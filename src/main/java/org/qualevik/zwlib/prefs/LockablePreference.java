/*
 * Flags that a preference reports, so that the code opening its fragment can check them.
 */
package org.qualevik.zwlib.prefs;

/**
 * A preference that opens its fragment full screen or only in the pro edition.
 */
public interface LockablePreference {
	boolean isFullScreen();

	boolean isProOnly();
}
