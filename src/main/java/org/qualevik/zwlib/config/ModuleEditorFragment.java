/*
 * Shows the preference screen of one module, bound to that module's own preferences file, which is
 * named from the "moduleId" argument, and chooses the screen by the stored module type. A listener
 * on that file asks the hosting MainConfiguration to redraw its preview after any change, and
 * onDestroy removes it.
 */
package org.qualevik.zwlib.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.XmlIds;
import org.qualevik.zwlib.templates.Module;

/**
 * The settings of one module, in the module's own preferences file, by the module's type. Each
 * change redraws the preview.
 */
public class ModuleEditorFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getSharedPreferences and addPreferencesFromResource, or the screen
        // would read and write the default preferences file.
        getPreferenceManager().setSharedPreferencesName(Module.getPreferencesName(getArguments().getString("moduleId")));
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        String type = prefs.getString("module_type", "text");
        // A missing or unknown type falls back to the text screen, the same as the "text" default
        // above.
        addPreferencesFromResource("folder".equals(type) ? XmlIds.prefs_module_folder : "ttficonset".equals(type) ? XmlIds.prefs_module_ttficonset : XmlIds.prefs_module_text);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /**
     * A field, since shared preferences hold their listeners weakly.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A change can arrive after the fragment has been detached, and then there is no
            // activity to refresh.
            if (getActivity() != null) {
                ((MainConfiguration) getActivity()).refreshPreview();
            }
        }
    };
}
