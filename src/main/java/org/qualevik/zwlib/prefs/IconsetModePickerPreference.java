/*
 * A mode list for the module's chosen iconset that is read again on every click rather than kept.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picks a mode of the iconset chosen in the same module (module_iconset); the modes are read when
 * the dialog opens.
 */
public class IconsetModePickerPreference extends PreviewListPreference {
    public IconsetModePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The fill task gets the stored iconset identifier, which is empty when none is chosen.
        // The dialog opens only when onEntriesLoaded runs.
        new IconsetAsyncFillTask(this).execute((Object[]) new String[]{getSharedPreferences().getString("module_iconset", "")});
    }

    void onEntriesLoaded() {
        super.onClick();
    }
}
