/*
 * Shows the global preference screen, stored in the shared-preferences file named after the global
 * preset, and reacts to changes and clicks on it. Changing the weather provider starts a forced
 * update task. Changing the locale option reapplies the locale and reloads the widgets. Every
 * change asks a MainConfiguration host to refresh its preview. Feedback entries open email, store,
 * help or web pages through static helpers, which first switch off a PreviewHost's preview, and a
 * long press on the email entry toggles debug mode.
 */
package org.qualevik.zwlib.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.qualevik.zwlib.CrashHelper;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.ViewIds;
import org.qualevik.zwlib.XmlIds;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.preview.PreviewHost;
import org.qualevik.zwlib.widget.WidgetRegistry;

public class GlobalConfigurationFragment extends PreferenceFragment {
    /**
     * Attached to the preference list in onActivityCreated. It returns true only for the email
     * entry, which consumes that long press; every other row returns false and gets default
     * handling.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // The row at the pressed position may not be a Preference, such as a row the adapter
            // builds for other content, so only Preference items with the email key are acted on.
            Object item = listView.getAdapter().getItem(position);
            if (item != null && item instanceof Preference) {
                Preference preference = (Preference) item;
                if ("pref_feedback_email".equals(preference.getKey())) {
                    WidgetRegistry.getInstance(getActivity()).getGlobalPreset().toggleDebug();
                    // The logged and toasted value is Logger.DEBUG as read after the toggle call.
                    Logger.error("GlobalConfigurationFragment", "Debug mode set to: " + Logger.DEBUG);
                    Toast.makeText(preference.getContext(), "Debug mode set to: " + Logger.DEBUG, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Registered on the global preset's preferences file in onCreate and removed in onDestroy, so
     * it only fires while the fragment is alive.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (Logger.DEBUG)
                Logger.debug("GlobalConfigurationFragment", "Preference changed: " + key);

            // Without an activity the update task and the locale reload are skipped.
            if ("pref_global_weather_provider".equals(key)) {
                if (getActivity() != null)
                    new WidgetConfigurationFragment.ForceUpdateTask(getActivity()).execute();
            } else if ("pref_global_usenglocale".equals(key) && getActivity() != null) {
                // Apply the changed locale setting and reload the widgets
                MainApplication.applyForcedLocale(getActivity());
                WidgetRegistry.getInstance(getActivity()).reloadWidgets();
            }

            // Runs for every key, after the key-specific work above; a host that is not a
            // MainConfiguration gets no preview refresh.
            if (getActivity() instanceof MainConfiguration) {
                MainConfiguration configuration = (MainConfiguration) getActivity();
                if (configuration != null)
                    configuration.refreshPreview();
            }
        }
    };

    /**
     * Switches off the preview when the context is a PreviewHost, before another screen is
     * started; any other context is left as it is.
     */
    private static void setHostBusy(Context context) {
        if (context instanceof PreviewHost) {
            ((PreviewHost) context).setPreviewActive(false);
        }
    }

    /**
     * Hands the support page URL to whichever app handles VIEW intents for it, after the preview
     * has been switched off.
     */
    protected static void openSupportSite(Activity activity) {
        setHostBusy(activity);
        String url = "http://widget-support.example/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Follows the same flow as openSupportSite for the forum page; the preview is switched off
     * before the intent is built.
     */
    protected static void openForumSite(Activity activity) {
        String url = "http://forum.xda-developers.com/themer";
        setHostBusy(activity);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Picks the store page by build flavor and pro status. Two named flavors get fixed store
     * links, one per edition. Every other flavor gets a market details URI built from this app's
     * package name, so a package a.b yields a details link with id a.b.
     */
    protected static void rateApp(Context context) {
        setHostBusy(context);
        Uri rateUri;

        if ("korea".equals(MainApplication.productFlavor)) {
            if (MainApplication.isProVersion())
                rateUri = Uri.parse("http://tsto.re/0000396079");
            else
                rateUri = Uri.parse("http://tsto.re/0000396078");
        } else if ("amazon".equals(MainApplication.productFlavor)) {
            if (MainApplication.isProVersion())
                rateUri = Uri.parse("http://www.amazon.com/s/?keywords=qualevik+widget+pro");
            else
                rateUri = Uri.parse("http://www.amazon.com/s/?keywords=qualevik+widget");
        } else
            rateUri = Uri.parse("market://details?id=" + context.getPackageName());

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
        context.startActivity(rateIntent);
    }

    /**
     * Builds an ACTION_SEND email with a fixed recipient and subject and opens it through a
     * chooser. Outside debug mode the body is empty. In debug mode a crash report for a new
     * exception is recorded first, the body starts with a report tag holding the device's Android
     * ID, and pending crash reports are sent once the chooser has started. Any exception is
     * printed and swallowed, so the caller never sees a failure.
     */
    protected static void sendFeedbackEmail(Context context) {
        setHostBusy(context);

        try {
            StringBuffer mailBody = new StringBuffer();
            // The running system's line separator, used twice to leave a blank line after the
            // report tag.
            final String CRLF = System.getProperty("line.separator");

            if (Logger.DEBUG) {
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                CrashHelper.reportException(context, new Exception());
                mailBody.append("[ REPORT: "
                        + androidId
                        + " ]" + CRLF + CRLF);
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{"feedback@app-support.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Qualevik Widget is awesome, but...");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody.toString());

            context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
            if (Logger.DEBUG) {
                CrashHelper.sendPendingCrashes(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The preference manager must point at the preset's file before the XML is inflated. The
     * inflated entries then read and write that file rather than the default preferences, and the
     * listener watches the same file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetRegistry registry = WidgetRegistry.getInstance(getActivity());
        String prefsFile = registry.getGlobalPreset().getPresetName();

        getPreferenceManager().setSharedPreferencesName(prefsFile);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        addPreferencesFromResource(XmlIds.prefs_widget_global);

        // Entries can only be removed after inflation, because they exist only once the resource
        // has been added.
        if (MainApplication.hidesWeatherSettings()) {
            MainConfiguration.removePreference(this, "pref_global_category_main", "pref_global_celsius");
            MainConfiguration.removePreference(this, "pref_global_category_main", "pref_global_weather_provider");
        }

        if ("sprint".equals(MainApplication.productFlavor)) {
            MainConfiguration.removePreference(this, "pref_global_category_feedback", "pref_feedback_rate");
        }
    }

    /**
     * Unregisters from the same file that onCreate used, so the listener does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    /**
     * The list view exists only once the fragment's view is created, so the long-press listener is
     * attached here rather than in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Logger.DEBUG)
            Logger.debug("GlobalConfigurationFragment", "onActivityCreated");
        setHasOptionsMenu(true);
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(longClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ViewIds.global_main, menu);
    }

    /**
     * Only the help item is handled here; every item is still passed to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Logger.DEBUG)
            Logger.debug("GlobalConfigurationFragment", "Clicked: " + item.getTitle());
        if (item.getItemId() == IdRes.menu_help) {
            MainApplication.showHelpDialog(getActivity(), StringRes.help_globalconfig);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each feedback key to its action, and keys not listed do nothing here. The return value
     * always comes from the superclass.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (Logger.DEBUG)
            Logger.debug("GlobalConfigurationFragment", "Click: " + preference.getKey());

        if ("pref_feedback_email".equals(preference.getKey())) {
            sendFeedbackEmail(getActivity());
        } else if ("pref_feedback_rate".equals(preference.getKey())) {
            rateApp(getActivity());
        } else if ("pref_feedback_faq".equals(preference.getKey())) {
            MainApplication.showHelpDialog(getActivity(), StringRes.help_faq);
        } else if ("pref_feedback_forum".equals(preference.getKey())) {
            openSupportSite(getActivity());
        } else if ("pref_feedback_forumxda".equals(preference.getKey())) {
            openForumSite(getActivity());
        } else if ("pref_feedback_changelog".equals(preference.getKey())) {
            MainApplication.showHelpDialog(getActivity(), StringRes.help_changelog, "Changelog");
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
