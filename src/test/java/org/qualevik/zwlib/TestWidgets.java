/*
 * Prepares shared state for the Robolectric widget tests. reset() reaches UpdateService's static
 * fields by reflection to empty its queues and flags. add() registers widget ids with the shadowed
 * AppWidgetManager and then hands them to WidgetProvider.onUpdate.
 */
package org.qualevik.zwlib;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test set-up: widgets on Robolectric's home screen, and UpdateService's queues emptied, since
 * static state outlives a test.
 */
public class TestWidgets {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Empties UpdateService's queues, dates its last update a minute back and runs AsyncTasks on
     * the calling thread.
     */
    public static void reset() throws Exception {
        // All four are static collections, so they are read with get(null). If a field is renamed,
        // getDeclaredField throws and set-up fails, instead of ids from an earlier test staying
        // behind.
        for (String name : new String[] {"pendingWidgetIds", "widgetIds", "queuedUpdates", "networkUpdates"}) {
            ((Collection<?>) field(name).get(null)).clear();
        }
        // A minute back, so that a request in this minute is not skipped as already done.
        field("lastUpdateTime").set(null, System.currentTimeMillis() - 90000L);
        // Cleared so that no test starts with the flag an earlier test left set.
        field("isUpdating").set(null, false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static long lastUpdateTime() throws Exception {
        // Unboxes the stored Long, so a null in the field would throw here.
        return (Long) field("lastUpdateTime").get(null);
    }

    static Field field(String name) throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible then lets get
        // and set work on it.
        Field field = UpdateService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Binds widget ids to this app's provider, as the home screen does, and tells the provider.
     */
    public static void add(int... widgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context(), WidgetProvider.class);
        shadowOf(manager).addInstalledProvider(info);
        for (int widgetId : widgetIds) {
            // Each id is bound to the same provider info, so the shadow reports every id as
            // belonging to WidgetProvider's component.
            shadowOf(manager).addBoundWidget(widgetId, info);
        }
        // Called directly, because nothing in the test sends the update broadcast that would
        // follow binding.
        new WidgetProvider().onUpdate(context(), manager, widgetIds);
    }
}
