/*
 * Shows the preference screen for one widget, keeps its values in the shared preferences file
 * named after that widget's template preset, and asks the host MainConfiguration to redraw its
 * preview whenever a value in that file changes. onCreate binds that file and prunes feedback
 * entries depending on the build. onActivityCreated shows one-time help, changelog and orientation
 * dialogs, driven by flags in the global preset. Menu items and preference clicks are routed to
 * the activity's fragment-opening methods or to dialogs, so the host activity must be a
 * MainConfiguration, as it is cast to one throughout. ForceUpdateTask runs a forced update off the
 * UI thread behind a progress dialog and refreshes the preview afterwards.
 */
package org.qualevik.zwlib.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.UpdateService;
import org.qualevik.zwlib.ViewIds;
import org.qualevik.zwlib.XmlIds;
import org.qualevik.zwlib.prefs.LockablePreference;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;

public class WidgetConfigurationFragment extends PreferenceFragment {
    /**
     * Id of the widget being configured, read from the host activity in onCreate; it stays 0 until
     * then, and every registry lookup in this fragment uses it.
     */
    private int widgetId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails with ClassCastException if the fragment is hosted by any activity other than
        // MainConfiguration.
        widgetId = ((MainConfiguration)getActivity()).getWidgetId();

        if (Logger.DEBUG) Logger.debug("WidgetConfigurationFragment", "Starting, widgetId: " + widgetId);
        Template current = WidgetRegistry.getInstance(getActivity()).getTemplate(widgetId);
        // Must come before addPreferencesFromResource and the listener registration, so the
        // inflated preferences read and write the preset's own file rather than the default one;
        // each template preset thus keeps separate values.
        getPreferenceManager().setSharedPreferencesName(current.getPresetName());
        // The listener is held in a field so that onDestroy unregisters the very instance
        // registered here.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        addPreferencesFromResource(XmlIds.prefs_widget);

        // remove feedback preferences
        if (MainApplication.isMyColorScreen()) {
            // Drops the rate entry from the feedback category under this build condition; the
            // flavor check below does the same for one product flavor.
            MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_rate");
        }
        if ("sprint".equals(MainApplication.productFlavor)) {
            MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_rate");
        }
        // In pro builds without the free unlock, the trial-pay entry is removed; with the unlock,
        // it stays visible but is disabled and retitled. Non-pro builds keep it unchanged.
        if (MainApplication.isProVersion()) {
            if (!MainApplication.isFreeUnlocked()) {
                MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_trialpay");
            } else {
                PreferenceCategory category = (PreferenceCategory)findPreference("pref_global_category_feedback");
                // A missing category or entry is skipped silently, without an error.
                if (category != null) {
                    Preference trialPay = category.findPreference("pref_feedback_trialpay");
                    if (trialPay != null) {
                        trialPay.setTitle(StringRes.dialog_trialpay_unlocked);
                        trialPay.setEnabled(false);
                    }
                }
            }
        }
    }




    @Override
    public void onDestroy() {
        // Unregistered before teardown so later writes to the preset file no longer call back into
        // this fragment or keep a reference to it.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /**
     * Runs for any key written to the preset's file while registered, and redraws the whole
     * preview whatever the key s is.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            if (Logger.DEBUG) Logger.debug("WidgetConfigurationFragment", String.format("Preference changed: %s", s));
            MainConfiguration config = (MainConfiguration)WidgetConfigurationFragment.this.getActivity();
            // Skipped without an activity.
            if (config != null) {
                config.refreshPreview();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Logger.DEBUG)Logger.debug("WidgetConfigurationFragment", "onActivityCreated");
        setHasOptionsMenu(true);
        WidgetRegistry registry = WidgetRegistry.getInstance(getActivity());
        GlobalPreset globalPreset = registry.getGlobalPreset();
        Template template = registry.getTemplate(widgetId);
        // Only for a new template: the first configuration shows the configuration help, and
        // otherwise (except on the custom colour screen) the changelog is shown once after an
        // upgrade. getBooleanOrTrue treats a missing flag as true, so on a fresh install both
        // checks pass and the help wins. All three flags, and first_run, are then cleared so
        // neither dialog repeats.
        if (template.isNew()) {
            if (globalPreset.getBooleanOrTrue("first_config")) {
                MainApplication.showHelpDialog(getActivity(), StringRes.help_widgetconfig);
            } else if (!MainApplication.isMyColorScreen() && globalPreset.getBooleanOrTrue("first_afterupgrade")) {
                MainApplication.showHelpDialog(getActivity(), StringRes.help_changelog, "Changelog");
            }
            globalPreset.setBooleanFalse("first_config");
            globalPreset.setBooleanFalse("first_run");
            globalPreset.setBooleanFalse("first_afterupgrade");
        }

        // The flag is cleared only when the dialog is actually shown, so while the orientations
        // match, the check runs again on every creation.
        if (globalPreset.getBooleanOrTrue("first_warnorientation")) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != globalPreset.getLandscapeOrientation())  {
                // We have rotated.
                Resources r = getResources();
                // Any orientation other than landscape, undefined included, counts as portrait; in
                // landscape, for example, current is the landscape text and other is the portrait
                // text.
                String currentOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? r.getString(StringRes.text_orientation_landscape) : r.getString(StringRes.text_orientation_portrait);
                String otherOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? r.getString(StringRes.text_orientation_portrait) : r.getString(StringRes.text_orientation_landscape);
                String title = r.getString(StringRes.text_warning);
                String text = String.format(r.getString(StringRes.dialog_orientation), currentOrientation, otherOrientation);
                MainApplication.showDialog(getActivity(), title, text);
                globalPreset.setBooleanFalse("first_warnorientation");
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu whose item ids (save, load, help) are handled in
        // onOptionsItemSelected.
        inflater.inflate(ViewIds.widget_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Logger.DEBUG) Logger.debug("WidgetConfigurationFragment", "Clicked: " + item.getTitle());
        // Save: free builds get the upgrade dialog; pro builds open the save dialog when there is
        // no template or it is saveable, and otherwise explain that it cannot be saved.
        if (item.getItemId() == IdRes.menu_save) {
            Template current = WidgetRegistry.getInstance(getActivity()).getTemplate(widgetId);
            if (!MainApplication.isProVersion()) {
                MainApplication.showGoProDialog(getActivity());
            } else if (current == null || current.isSaveable()) {
                ((MainConfiguration)getActivity()).showDialogFragment(TemplateSaveDialog.class);
            } else {
                MainApplication.showDialog(getActivity(), StringRes.text_save, StringRes.template_nosave);
            }
        } else if (item.getItemId() == IdRes.menu_load) {
            ((MainConfiguration)getActivity()).showTemplate(null);
        } else if (item.getItemId() == IdRes.menu_help) {
            MainApplication.showHelpDialog(getActivity(), StringRes.help_widgetconfig);
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (Logger.DEBUG) Logger.debug("WidgetConfigurationFragment", "Click: " + preference.getKey());
        MainConfiguration config = (MainConfiguration)WidgetConfigurationFragment.this.getActivity();
        // Without a host activity nothing can be opened, so the click is logged and reported as
        // unhandled.
        if (config == null) {
            Logger.error("WidgetConfigurationFragment", "MainActivity is null!");
            return false;
        } else if (preference.getFragment() != null) {
            if (Logger.DEBUG) Logger.debug("WidgetConfigurationFragment", "Fragment: " + preference.getFragment());
            String fragment = preference.getFragment();
            boolean closePrefs = false;
            boolean pro = false;
            if (preference instanceof LockablePreference) {
                closePrefs = ((LockablePreference) preference).isFullScreen();
                pro = ((LockablePreference) preference).isProOnly();
            }
            // showPro is true only for a pro-only preference in a non-pro build; a
            // LockablePreference with isProOnly true in a free build shows the upgrade dialog
            // instead of opening.
            boolean showPro = false;
            if (pro) {
                if (MainApplication.isProVersion()) {
                    showPro = false;
                } else {
                    showPro = true;
                }
            }
            if (showPro) {
                MainApplication.showGoProDialog(getActivity());
            } else {
                try {
                    // The fragment class is loaded by name from the preference's fragment
                    // attribute, and the preference key is passed along. An unknown class name is
                    // logged and the click does nothing else.
                    config.openFragment(Class.forName(fragment), null, preference.getKey(), closePrefs, "modulepreference", null, null);
                } catch (ClassNotFoundException e) {
                    Logger.error("WidgetConfigurationFragment", "Class not found: " + fragment);
                }
            }
        } else if ("layout_edit".equals(preference.getKey())) {
            // The remaining preferences are dispatched by key: the layout editor, location picker,
            // global settings, forced update and feedback actions.
            config.openFragment(ModuleListFragment.class, null, null, false, "modulelist", null, null);
        } else if ("pref_widget_location".equals(preference.getKey())) {
            config.openFragment(LocalityListFragment.class, null, preference.getKey(), false, "locationpicker", null, null);
        } else if ("pref_global".equals(preference.getKey())) {
            config.openModule(GlobalConfigurationFragment.class);
        } else if ("pref_force".equals(preference.getKey())) {
            // A new task per click, since an AsyncTask instance can be executed only once.
            new ForceUpdateTask(getActivity()).execute();
        } else if ("pref_feedback_email".equals(preference.getKey())) {
            GlobalConfigurationFragment.sendFeedbackEmail(getActivity());
        } else if ("pref_feedback_rate".equals(preference.getKey())) {
            GlobalConfigurationFragment.rateApp(getActivity());
        } else if ("pref_feedback_forum".equals(preference.getKey())) {
            GlobalConfigurationFragment.openSupportSite(getActivity());
        } else if ("pref_feedback_forumxda".equals(preference.getKey())) {
            GlobalConfigurationFragment.openForumSite(getActivity());
        } else if ("pref_feedback_faq".equals(preference.getKey())) {
            MainApplication.showHelpDialog(getActivity(), StringRes.help_faq);
        }
        // The superclass handler runs for every branch, handled or not.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the given Context, normally the
     * activity, for the dialog and the preview refresh.
     */
    public static class ForceUpdateTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ProgressDialog progressDialog = null;


        public ForceUpdateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // A null context skips the dialog, which leaves progressDialog null, and onPostExecute
            // then skips the dismiss.
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(StringRes.dialog_loading));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the background thread, with the second argument true.
            UpdateService.performUpdates(context, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses only while the dialog is still showing; any exception from dismissing is
            // swallowed so that the preview refresh below still runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {progressDialog.dismiss();} catch (Exception e) {}
            }
            // Refresh the preview
            if (context instanceof MainConfiguration) {
                ((MainConfiguration)context).refreshPreview();
            }
        }
    }
}
