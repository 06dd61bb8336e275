/*
 * A preference that does nothing on a click and takes its summary from a SummaryProvider. When it
 * is built from XML, readAttributes sets the fullScreen and proOnly flags reported through
 * LockablePreference. It also creates an instance of the class named by the preference's fragment
 * attribute, and if that instance is a SummaryProvider, getSummary asks it to describe the stored
 * string.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import org.qualevik.zwlib.fragment.SummaryProvider;
import org.qualevik.zwlib.util.Logger;

public class PickerPreference extends Preference implements LockablePreference {
    private boolean fullScreen;
    private boolean proOnly;
    private SummaryProvider fragmentInstance;

    private final String TAG = "PickerPreference";

    public PickerPreference(Context context) {
        super(context);
    }

    public PickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public PickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }


    @Override
    protected void onClick() {
        // intentionally does nothing
    }

    @Override
    public CharSequence getSummary() {
        // The provider is asked only when a string is stored and an instance exists. A null
        // answer, or either of those missing, falls back to the static summary.
        CharSequence summary = null;
        if (getPersistedString(null) != null) {
            if (fragmentInstance != null) {
                summary = fragmentInstance.getSummaryFor(getPersistedString(null));
            }
        }

        if (summary != null)
            return summary;
        return super.getSummary();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isProOnly() {
        return proOnly;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        this.fullScreen = attrs.getAttributeBooleanValue(null, "fullScreen", false);
        this.proOnly = attrs.getAttributeBooleanValue(null, "proOnly", false);

        // The class needs a public no-argument constructor. Any failure, including a missing
        // fragment name, is logged and leaves fragmentInstance null; a class that isn't a
        // SummaryProvider is dropped without a log.
        try {
            Object instance = Class.forName(this.getFragment()).newInstance();

            if (instance instanceof SummaryProvider)
                fragmentInstance = (SummaryProvider) instance;
        } catch (Exception e) {
            Logger.error(TAG, "Unable to instantiate fragment: " + this.getFragment());
        }
    }

}
