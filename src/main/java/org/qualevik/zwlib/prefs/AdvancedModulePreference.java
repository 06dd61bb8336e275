/*
 * A preference with an extra lock flag. While advancedDisabled is true, getSummary returns the
 * pref_module_advanced_disabled string instead of the stored summary, and setEnabled calls are
 * dropped. The enabled state therefore stays as it was when the lock was set.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import org.qualevik.zwlib.StringRes;

public abstract class AdvancedModulePreference extends Preference {


    public AdvancedModulePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedModulePreference(Context context) {
        super(context);
    }

    public AdvancedModulePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        return (!advancedDisabled ? super.getSummary() : getContext().getResources().getString(StringRes.pref_module_advanced_disabled));
    }

    private boolean advancedDisabled = false;

    @Override
    public void setEnabled(boolean state) {
        if (!advancedDisabled) {
            super.setEnabled(state);
        }
    }


    /**
     * notifyChanged makes the list redraw, so the summary switch shows at once; the flag itself
     * leaves the enabled state untouched.
     */
    public void setAdvancedDisabled(boolean on) {
        advancedDisabled = on;
        notifyChanged();
    }
}
