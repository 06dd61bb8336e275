/*
 * The caller passes force in; what it changes is up to each implementation.
 */
package org.qualevik.zwlib.locality;

/**
 * A locality that can refresh itself; UpdateService redraws its widgets when this returns true.
 */
public interface LocalityProvider {
	boolean updateLocation(boolean force);
}
