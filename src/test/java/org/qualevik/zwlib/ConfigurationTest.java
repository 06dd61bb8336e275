/*
 * Robolectric tests of MainConfiguration opened for widget 31: first-time help, the one-time
 * rotation warning, saving settings to the widget's own preference file, menu actions, moving
 * between panes and forced updates. Helpers open the activity, find the current pane in
 * main_fragment and simulate preference clicks, always idling the main looper so posted work has
 * run before the asserts. Several tests empty the preview image first, so that a non-null drawable
 * afterwards proves a redraw.
 */
package org.qualevik.zwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.config.GlobalConfigurationFragment;
import org.qualevik.zwlib.config.HelpDialog;
import org.qualevik.zwlib.config.LocalityListFragment;
import org.qualevik.zwlib.config.ModuleListFragment;
import org.qualevik.zwlib.config.WidgetConfigurationFragment;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.templates.TemplatePickerDialog;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private ActivityController<MainConfiguration> controller;
    private MainConfiguration config;
    private GlobalPreset preset;

    @Before
    public void setUp() throws Exception {
        TestWidgets.reset();
        TestWidgets.add(31);
        preset = WidgetRegistry.getInstance(TestWidgets.context()).getGlobalPreset();
    }

    /**
     * Passes widget 31 in the configuration intent; setup runs the activity through create, start
     * and resume.
     */
    private void open() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31);
        controller = Robolectric.buildActivity(MainConfiguration.class, intent).setup();
        config = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment pane() {
        return config.getFragmentManager().findFragmentById(IdRes.main_fragment);
    }

    private void click(String key) {
        PreferenceFragment fragment = (PreferenceFragment) pane();
        // Calls the click handler directly, then runs pending fragment transactions so that pane()
        // sees any new fragment.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
        config.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Template template() {
        // Looked up through the registry of the activity's context, which caches one Template per
        // widget id.
        return WidgetRegistry.getInstance(config).getTemplate(31);
    }

    @Test
    public void newWidgetShowsSettingsAndFirstTimeHelpOnce() {
        open();
        assertNotNull(((PreferenceFragment) pane()).findPreference("layout_edit"));
        HelpDialog help = (HelpDialog) config.getFragmentManager().findFragmentByTag("help");
        assertEquals("help/widgetconfig.html", help.getArguments().getString("helpurl"));
        // No alert dialog: a new widget gets the help pane but no warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        config.finish();
        // Finishing and tearing down the activity gives RESULT_OK with the widget id and marks the
        // template configured.
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(31, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(template().isConfigured());

        // Marks the widget unconfigured again; help still stays away, so the first-time help is
        // tracked apart from this flag.
        template().getPreferences().edit().putBoolean("preset_configured", false).commit();
        open();
        assertNull(config.getFragmentManager().findFragmentByTag("help"));
    }

    @Test
    public void rotatedScreenWarnsOnce() {
        preset.setBoolean("pref_global_landscapemode", true);
        open();
        assertEquals(config.getString(StringRes.text_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Forgets the last dialog, so a null result below means the second open showed none.
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingChangeGoesToTheWidgetFileAndRefreshesThePreview() {
        open();
        ImageView preview = (ImageView) config.findViewById(IdRes.preview);
        // Emptied first, so a drawable after the commit can only come from a refresh.
        preview.setImageDrawable(null);
        ((PreferenceFragment) pane()).getPreferenceManager().getSharedPreferences().edit().putString("pref_widget_name", "Desk").commit();
        assertEquals("Desk", template().getName());
        // The change lands in the per-widget preference file named after id 31, not in the default
        // preferences.
        assertTrue(new File(config.getApplicationInfo().dataDir, "shared_prefs/ZWwidget31.xml").exists());
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void menuSaveAsksForProAndLoadOpensThePicker() {
        open();
        shadowOf(config).clickMenuItem(IdRes.menu_save);
        // Save answers with the go-pro message; load adds the picker under the tag "templates".
        assertEquals(config.getString(StringRes.dialog_gopro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(config).clickMenuItem(IdRes.menu_load);
        config.getFragmentManager().executePendingTransactions();
        assertTrue(config.getFragmentManager().findFragmentByTag("templates") instanceof TemplatePickerDialog);
    }

    @Test
    public void entriesOpenTheirPanesAndBackReturns() {
        open();
        click("layout_edit");
        assertTrue(pane() instanceof ModuleListFragment);
        // Back pops to the widget settings pane; pending transactions run first so that pane() is
        // current.
        config.onBackPressed();
        config.getFragmentManager().executePendingTransactions();
        assertTrue(pane() instanceof WidgetConfigurationFragment);
        click("pref_widget_location");
        assertTrue(pane() instanceof LocalityListFragment);
        config.onBackPressed();
        config.getFragmentManager().executePendingTransactions();
        click("pref_global");
        assertTrue(pane() instanceof GlobalConfigurationFragment);

        ImageView preview = (ImageView) config.findViewById(IdRes.preview);
        preview.setImageDrawable(null);
        // Flipping the current value guarantees a real change, which must redraw the preview even
        // from the global pane.
        preset.setBoolean("pref_global_celsius", !preset.getBoolean("pref_global_celsius"));
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void forceUpdateRedrawsWidgetsAndThePreview() throws Exception {
        open();
        // Marks the widget configured before the forced update, which must show a progress dialog,
        // update the widgets after start and redraw the preview.
        template().setConfigured();
        ImageView preview = (ImageView) config.findViewById(IdRes.preview);
        preview.setImageDrawable(null);
        long start = System.currentTimeMillis();
        click("pref_force");
        assertNotNull(ShadowProgressDialog.getLatestDialog());
        assertTrue(TestWidgets.lastUpdateTime() >= start);
        assertNotNull(preview.getDrawable());
    }
}
