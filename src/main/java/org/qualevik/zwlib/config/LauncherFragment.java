/*
 * Start screen that reuses the global settings fragment but rebuilds its screen from a header, the
 * global settings and a footer. On creation it requests a widget update and adjusts the trial
 * entry by pro and unlock status. It shows a first-run notice while the preset's first_run flag is
 * missing or true. The widgets entry opens a picker that calls openWidgetConfig on the host, which
 * must therefore be a Launcher activity.
 */
package org.qualevik.zwlib.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.TreeMap;

import org.qualevik.zwlib.Launcher;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.XmlIds;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;

public class LauncherFragment extends GlobalConfigurationFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logger.DEBUG)
            Logger.debug("LauncherFragment", "Starting...");

        // The parent sets the preferences file and registers the change listener before the screen
        // is rebuilt below.
        super.onCreate(savedInstanceState);

        UpdateService.requestUpdate(getActivity(), false);

        // Start from scratch
        getPreferenceScreen().removeAll();

        // The order of these three calls sets the order of the entries on screen.
        addPreferencesFromResource(XmlIds.prefs_global_head);
        addPreferencesFromResource(XmlIds.prefs_widget_global);
        addPreferencesFromResource(XmlIds.prefs_global_foot);

        // Only pro builds touch the trial entry. When the free version is unlocked, the entry
        // stays visible but disabled with an unlocked title; otherwise it is removed. Non-pro
        // builds keep it as inflated.
        if (MainApplication.isProVersion()) {
            if (MainApplication.isFreeUnlocked()) {
                PreferenceCategory prefCategory = (PreferenceCategory) findPreference("pref_global_category_feedback");
                if (prefCategory != null) {
                    Preference trialPayPref = prefCategory.findPreference("pref_feedback_trialpay");
                    if (trialPayPref != null) {
                        trialPayPref.setTitle(StringRes.dialog_trialpay_unlocked);
                        trialPayPref.setEnabled(false);
                    }
                }
            } else
                MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_trialpay");
        }

        // Repeated here because removeAll discarded the screen from which the parent had removed
        // this entry.
        if ("sprint".equals(MainApplication.productFlavor)) {
            MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_rate");
        }

        // getBooleanOrTrue treats a missing key as true, so the notice appears on a fresh preset.
        if (WidgetRegistry.getInstance(getActivity()).getGlobalPreset().getBooleanOrTrue("first_run")) {
            showFirstRunDialog();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (Logger.DEBUG)
            Logger.debug("LauncherFragment", "Click: " + preference.getKey());

        // The widgets entry is handled here, and every click also reaches the parent, which
        // handles the feedback keys.
        if ("global_widgets".equals(preference.getKey())) {
            showWidgetPicker();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void showFirstRunDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(StringRes.app_name));
        builder.setMessage(getResources().getString(StringRes.dialog_firstrun));
        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing to do
            }
        });
        builder.create().show();
    }

    /**
     * Collects valid widget templates into a map sorted by name, so the chooser lists names
     * alphabetically. A duplicate name keeps only the id met last: ids 4 and 7 both named Clock
     * leave one entry pointing at 7. No valid widget shows a message, exactly one opens its
     * configuration directly, and more open a chooser.
     */
    private void showWidgetPicker() {
        int[] widgetIds = UpdateService.getRegisteredWidgetIds(getActivity());
        WidgetRegistry registry = WidgetRegistry.getInstance(getActivity());
        String title = getResources().getString(StringRes.dialog_widget_picker_title);
        TreeMap<String, Integer> widgetNames = new TreeMap<>();

        for (int widgetId : widgetIds) {
            if (registry.getTemplate(widgetId).isValid()) {
                widgetNames.put(registry.getTemplate(widgetId).getName(), widgetId);
            }
        }

        if (widgetNames.size() == 0)
            MainApplication.showMessageDialog(getActivity(), StringRes.dialog_widget_picker_title, StringRes.dialog_widget_picker_nowidget);
        else if (widgetNames.size() == 1) {
            int widgetId = widgetNames.firstEntry().getValue();
            ((Launcher) getActivity()).openWidgetConfig(widgetId);
        } else {
            // A TreeMap iterates its keys and values in the same order, so index i of the titles
            // matches index i of the ids.
            String[] widgetTitles = widgetNames.keySet().toArray(new String[widgetNames.size()]);
            final Integer[] widgetIndices = widgetNames.values().toArray(new Integer[widgetNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setItems(widgetTitles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((Launcher) getActivity()).openWidgetConfig(widgetIndices[i].intValue());
                }
            });

            builder.create().show();
        }
    }
}
