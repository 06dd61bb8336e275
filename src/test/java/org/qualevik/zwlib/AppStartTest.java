/*
 * Robolectric tests of MainApplication.onCreate: upgrade work that runs once per new version code,
 * crash reporting switched by a preference, and the widget registration and broadcast listening
 * set up at start. Each test begins from TestWidgets.reset and calls onCreate by hand, sometimes
 * several times, checking the shared GlobalPreset and files between calls.
 */
package org.qualevik.zwlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.astro.AstroInfo;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private MainApplication app;
    private WidgetRegistry registry;
    private GlobalPreset preset;

    @Before
    public void setUp() throws Exception {
        TestWidgets.reset();
        // The registry and preset come from the same application context that onCreate uses, so
        // both see its changes.
        app = (MainApplication) TestWidgets.context();
        registry = WidgetRegistry.getInstance(app);
        preset = registry.getGlobalPreset();
    }

    @Test
    public void newVersionCodeUpgradesOnce() throws Exception {
        // Files placed where older data lived: a template in the storage root and a bitmap in the
        // external cache.
        File oldTemplate = new File(MainApplication.getStorageDir(null), "mine.zw");
        oldTemplate.createNewFile();
        File oldBitmaps = new File(app.getExternalCacheDir(), "bitmaps");
        oldBitmaps.mkdirs();
        new File(oldBitmaps, "sky.png").createNewFile();
        // Version 0 forces the upgrade path on the next onCreate.
        preset.setLastUpdatedVersion(0);
        preset.setBoolean("pref_global_debug", true);
        // Taken before start, so that assertNotSame below can show the upgrade dropped the cached
        // forecast.
        AstroInfo forecast = registry.getLocalities().getCurrent().getForecast(0);

        app.onCreate();

        assertEquals(MainApplication.getVersionCode(app), preset.getLastUpdatedVersion());
        assertFalse(preset.isDebug());
        assertTrue(preset.getBoolean("first_afterupgrade"));
        assertTrue(new File(MainApplication.getStorageDir("Templates"), "mine.zw").exists());
        assertTrue(new File(MainApplication.getStorageDir("Bitmaps"), "sky.png").exists());
        assertEquals("1:30000:1:500000:-1", registry.getSharedPreferences().getString("battery", null));
        assertNotSame(forecast, registry.getLocalities().getCurrent().getForecast(0));

        // A custom value and debug switched on again: a second start with the version unchanged
        // must keep both, so the upgrade did not run twice.
        registry.getSharedPreferences().edit().putString("battery", "mine").commit();
        preset.setBoolean("pref_global_debug", true);
        app.onCreate();
        assertEquals("mine", registry.getSharedPreferences().getString("battery", null));
        assertTrue(preset.isDebug());
        assertTrue(Logger.DEBUG);

        // Data of release 239010: bitmaps are moved, templates were moved before that release.
        preset.setLastUpdatedVersion(239010);
        new File(oldBitmaps, "moon.png").createNewFile();
        // keptTemplate staying in the root shows that the template move is skipped for this
        // version.
        File keptTemplate = new File(MainApplication.getStorageDir(null), "later.zw");
        keptTemplate.createNewFile();
        app.onCreate();
        assertTrue(new File(MainApplication.getStorageDir("Bitmaps"), "moon.png").exists());
        assertTrue(keptTemplate.exists());
        assertEquals(MainApplication.getVersionCode(app), preset.getLastUpdatedVersion());
    }

    @Test
    public void startSetsUpCrashReportingOnlyWhenEnabled() {
        // A handler of the test's own; it must stay in place while the preference is off.
        Thread.UncaughtExceptionHandler mine = (thread, error) -> { };
        Thread.setDefaultUncaughtExceptionHandler(mine);
        preset.setBoolean("pref_global_crashreport", false);
        app.onCreate();
        assertSame(mine, Thread.getDefaultUncaughtExceptionHandler());

        preset.setBoolean("pref_global_crashreport", true);
        app.onCreate();
        assertNotSame(mine, Thread.getDefaultUncaughtExceptionHandler());
        // With reporting on, one reported exception leaves exactly one file in the crashes folder.
        CrashHelper.reportException(app, new IllegalStateException("boom"));
        assertEquals(1, new File(app.getFilesDir(), "crashes").listFiles(File::isFile).length);
    }

    @Test
    public void startRegistersExistingWidgetsAndListensForTicksAndNetwork() throws Exception {
        TestWidgets.add(21, 22);
        TestWidgets.reset();
        app.onCreate();
        assertArrayEquals(new int[] {21, 22}, UpdateService.getRegisteredWidgetIds(app));

        // Clearing earlier starts means the next started service must come from the time tick.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());

        TestWidgets.reset();
        // Taken before the connectivity broadcast, so a later lastUpdateTime proves that this
        // broadcast led to a widget update.
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestWidgets.lastUpdateTime() >= start);
    }
}
