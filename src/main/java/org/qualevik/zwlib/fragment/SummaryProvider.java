/*
 * Implemented by LocalityListFragment, which returns null for the automatic value.
 */
package org.qualevik.zwlib.fragment;

/**
 * A fragment that can name a stored value for the summary of the preference that opens it.
 */
public interface SummaryProvider {
	CharSequence getSummaryFor(String value);
}
