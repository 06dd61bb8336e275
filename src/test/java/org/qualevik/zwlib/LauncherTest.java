/*
 * Robolectric tests of the Launcher activity and its LauncherFragment: the first-run dialog and
 * settings screen, the widget picker for zero, one or several widgets, global setting changes that
 * update and reload widgets, the long press that toggles debug mode, the feedback entries and the
 * help dialog. Helpers build the activity, click preferences and read the next started activity
 * from the shadow; print dumps the preference tree to standard output for reading failures and is
 * never asserted.
 */
package org.qualevik.zwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.config.HelpDialog;
import org.qualevik.zwlib.config.LauncherFragment;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    private LauncherFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestWidgets.reset();
    }

    private void start() {
        // setup runs create, start and resume; the settings pane is the fragment in main_fragment.
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        fragment = (LauncherFragment) launcher.getFragmentManager().findFragmentById(IdRes.main_fragment);
    }

    private void click(String key) {
        // Calls the click handler as a tap would, then idles the main looper so that posted work
        // runs.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextActivity() {
        // Pops the next recorded activity start, so each call sees a different one.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Walks groups recursively, indenting two spaces per level and printing each title, with its
     * summary if there is one.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() != null ? " - " + preference.getSummary() : ""));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }

    @Test
    public void firstStartShowsLauncherScreen() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage());
        // Output only; the assertions below do the checking.
        print(fragment.getPreferenceScreen(), "");

        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(StringRes.dialog_firstrun), shadowOf(dialog).getMessage().toString());
        assertNotNull(fragment.findPreference("global_widgets"));
        assertNotNull(fragment.findPreference("pref_global_weather_provider"));
        assertNotNull(fragment.findPreference("global_about"));
        View banner = launcher.findViewById(IdRes.ads_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Starting the launcher also starts UpdateService.
        assertEquals(UpdateService.class.getName(), shadowOf((Application) TestWidgets.context()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstRunDialogStopsOnceAWidgetIsConfigured() {
        // With first_run cleared, the launcher shows no dialog at all.
        WidgetRegistry.getInstance(TestWidgets.context()).getGlobalPreset().setBooleanFalse("first_run");
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void widgetPickerFollowsTheNumberOfWidgets() {
        start();
        click("global_widgets");
        // With no widgets the entry shows a message instead of a list.
        assertEquals(launcher.getString(StringRes.dialog_widget_picker_nowidget), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TestWidgets.add(7);
        click("global_widgets");
        // One widget opens its configuration straight away, with its id in appWidgetId.
        assertEquals(7, nextActivity().getIntExtra("appWidgetId", 0));

        TestWidgets.add(8, 9);
        WidgetRegistry registry = WidgetRegistry.getInstance(launcher);
        registry.getTemplate(7).getPreferences().edit().putString("pref_widget_name", "Clock").commit();
        registry.getTemplate(8).getPreferences().edit().putString("pref_widget_name", "Agenda").commit();
        registry.getTemplate(9).getPreferences().edit().putString("pref_widget_name", "Battery").commit();
        click("global_widgets");
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Several widgets give a chooser sorted by name: Agenda, Battery, Clock, so item 1 is
        // Battery, which is widget 9.
        assertEquals("Agenda", chooser.getItems()[0].toString());
        assertEquals("Clock", chooser.getItems()[2].toString());
        chooser.clickOnItem(1);
        assertEquals(9, nextActivity().getIntExtra("appWidgetId", 0));
    }

    @Test
    public void globalSettingsChangesUpdateAndReloadWidgets() throws Exception {
        TestWidgets.add(3);
        start();
        WidgetRegistry registry = WidgetRegistry.getInstance(launcher);
        Object before = registry.getTemplate(3);
        long start = System.currentTimeMillis();
        // Written through the fragment's own SharedPreferences, so that its change listener fires.
        fragment.getPreferenceManager().getSharedPreferences().edit().putString("pref_global_weather_provider", "yahoo").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // A progress dialog appears and the widgets are updated after start.
        assertNotNull(ShadowProgressDialog.getLatestDialog());
        assertTrue(TestWidgets.lastUpdateTime() >= start);

        // After a rotation the old fragment, held here, no longer listens; the new one does.
        controller.recreate();
        launcher = controller.get();
        fragment.getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_global_usenglocale", true).commit();
        // The switch to English shows on the recreated activity, and the cached Template for
        // widget 3 has been replaced, so the change reloaded the widgets.
        assertEquals(Locale.ENGLISH, launcher.getResources().getConfiguration().getLocales().get(0));
        assertFalse(before == registry.getTemplate(3));
    }

    @Test
    public void longPressOnEmailTogglesDebugMode() {
        start();
        boolean before = Logger.DEBUG;
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The email entry's position is found by key in the adapter rather than assumed.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "pref_feedback_email".equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        // A long press there is handled and flips both Logger.DEBUG and the preset's debug flag,
        // with a toast naming the new value.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
        assertEquals(!before, Logger.DEBUG);
        assertEquals(!before, WidgetRegistry.getInstance(launcher).getGlobalPreset().isDebug());
        assertEquals("Debug mode set to: " + !before, ShadowToast.getTextOfLatestToast());
        // Position 0 is not the email entry, so the press is not handled.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
    }

    @Test
    public void feedbackEntriesOpenWhatTheyName() throws Exception {
        start();
        // Forcing debug off and then toggling leaves it on before the email click.
        WidgetRegistry.getInstance(launcher).getGlobalPreset().setBoolean("pref_global_debug", false);
        WidgetRegistry.getInstance(launcher).getGlobalPreset().toggleDebug();
        click("pref_feedback_email");
        // The started activity wraps the mail intent as EXTRA_INTENT, as a chooser does; its text
        // starts with the report header.
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("[ REPORT: "));
        File sent = new File(launcher.getFilesDir(), "crashes/sent");
        // The file may appear only after the click returns, so the test polls up to 50 times at 20
        // ms, one second in all, before counting.
        for (int i = 0; i < 50 && (sent.list() == null || sent.list().length == 0); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, sent.list().length);

        // Rate and both forum entries open a view intent with their address as data.
        click("pref_feedback_rate");
        assertEquals("market://details?id=org.qualevik.zwfree", nextActivity().getDataString());
        click("pref_feedback_forum");
        assertEquals("http://widget-support.example/", nextActivity().getDataString());
        click("pref_feedback_forumxda");
        assertEquals("http://forum.xda-developers.com/themer", nextActivity().getDataString());
        click("pref_feedback_changelog");
        // Changelog and FAQ each open the help dialog, told apart by the title or page argument.
        assertEquals("Changelog", helpDialog().getArguments().getString("helptitle"));
        click("pref_feedback_faq");
        assertEquals("help/faq.html", helpDialog().getArguments().getString("helpurl"));
    }

    /**
     * Removes the dialog with commitNow, so the next click can add a new one under the same tag
     * and this lookup finds it.
     */
    private HelpDialog helpDialog() {
        HelpDialog help = (HelpDialog) launcher.getFragmentManager().findFragmentByTag("help");
        launcher.getFragmentManager().beginTransaction().remove(help).commitNow();
        return help;
    }

    @Test
    public void helpDialogShowsItsPageAndOkCloses() {
        start();
        // The help menu item opens the global configuration help page from assets in the dialog's
        // WebView, with the help title; the OK button closes it.
        shadowOf(launcher).clickMenuItem(IdRes.menu_help);
        shadowOf(Looper.getMainLooper()).idle();
        HelpDialog help = (HelpDialog) launcher.getFragmentManager().findFragmentByTag("help");
        WebView page = (WebView) help.getView().findViewById(IdRes.text);
        assertEquals("file:///android_asset/help/globalconfig.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(launcher.getString(StringRes.dialog_help), shadowOf(help.getDialog()).getTitle());
        assertTrue(help.getDialog().isShowing());
        help.getView().findViewById(IdRes.btn_ok).performClick();
        assertFalse(help.getDialog().isShowing());
    }
}
