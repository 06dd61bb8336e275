/*
 * Drives the widget's life on Robolectric's home screen: widgets are registered, drawn through
 * UpdateManager.updateWidget, tapped through ClickActivity, redrawn by UpdateService, and deleted.
 * setUp clears UpdateService's static state and makes the shadow inflate a fresh view on every
 * update. Because each redraw gives a new View object, a test can tell whether a redraw happened
 * by comparing object identity. draw, find and tap are shared by all the tests: draw gets a view
 * onto the home screen, find locates children by id, and tap records the activity that a click
 * starts.
 */
package org.qualevik.zwlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.widget.UpdateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager home;

    @Before
    public void setUp() throws Exception {
        TestWidgets.reset();
        app = (Application) TestWidgets.context();
        home = shadowOf(AppWidgetManager.getInstance(app));
        // Without this, the shadow could reapply an update to the old view, and the assertSame and
        // assertNotSame checks on the redraw could not tell a redraw happened.
        home.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * Redraws until the home screen holds a view: the expiry code in WidgetUpdater drops some
     * updates on purpose.
     */
    private View draw(int widgetId) {
        // The loop stops at the first drawn view. After 200 tries with no view it returns null,
        // and the caller's find then fails with a NullPointerException.
        for (int i = 0; i < 200 && home.getViewFor(widgetId) == null; i++) {
            UpdateManager.updateWidget(app, widgetId, true);
        }
        return home.getViewFor(widgetId);
    }

    /**
     * Walks the tree depth-first and adds a parent before its children, so find returns matches in
     * layout order; the tests rely on that order when they take index 0 or 1.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<View>();
        collect(root, id, found);
        return found;
    }

    private Intent tap(View view) {
        // Clearing first means that only an activity started by this click is returned, or null if
        // the click starts none.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        // Click handlers may post work to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newWidgetsRegisterAndShowTheUnconfiguredLayout() {
        TestWidgets.add(11, 12);
        // Ids come back in the order they were added.
        assertArrayEquals(new int[] {11, 12}, UpdateService.getRegisteredWidgetIds(app));
        for (int widgetId : new int[] {11, 12}) {
            View view = draw(widgetId);
            assertEquals("Tap to configure", ((TextView) find(view, IdRes.text).get(0)).getText().toString());
            Intent click = tap(find(view, IdRes.widget_content).get(0));
            // The intent caught from the content click is fed into a real ClickActivity, to see
            // what that activity starts in turn.
            Activity clicked = Robolectric.buildActivity(ClickActivity.class, click).create().get();
            Intent config = shadowOf(clicked).getNextStartedActivity();
            assertEquals(MainConfiguration.class.getName(), config.getComponent().getClassName());
            // The default of 0 matches neither 11 nor 12, so a missing extra fails the assert.
            assertEquals(widgetId, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    private Module addModule(Template template, int x, String click) {
        // The key is "m" plus x, e.g. "m10" and "m100", so the two modules a test adds never share
        // preferences.
        Module module = new Module(template, "m" + x);
        SharedPreferences.Editor editor = module.getPreferences().edit().putString("module_text", "Hi").putInt("module_x", x)
                .putInt("module_y", 10).putInt("module_width", 40).putInt("module_height", 30).putInt("module_color", 0xffff0000);
        // commit writes synchronously, so the values are stored before the template takes in the
        // module.
        editor.putString("module_click", click).commit();
        template.addModule(module);
        return module;
    }

    /**
     * Whether a pixel of that colour lies in the 40 by 30 area at x, y.
     */
    static boolean hasColor(Bitmap bitmap, int x, int y, int color) {
        // Scans columns x to x+39 and rows y to y+29. For example, hasColor(b, 10, 10, red) checks
        // columns 10 to 49 and rows 10 to 39. getPixel throws if the area runs past the bitmap.
        for (int i = x; i < x + 40; i++) {
            for (int j = y; j < y + 30; j++) {
                if (bitmap.getPixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void configuredWidgetShowsItsBitmapAndModuleTouchAreas() {
        TestWidgets.add(13);
        Template template = WidgetRegistry.getInstance(app).getTemplate(13);
        template.setConfigured();
        addModule(template, 10, "update");
        addModule(template, 100, "none");

        View view = draw(13);
        ImageView image = (ImageView) find(view, IdRes.image).get(0);
        assertEquals(template.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(hasColor(((BitmapDrawable) image.getDrawable()).getBitmap(), 10, 10, 0xffff0000));
        List<View> touchAreas = find(view, IdRes.touch_area);
        // The asserts below expect one touch area for the whole widget and one for the "update"
        // module; the "none" module adds none.
        assertEquals(2, touchAreas.size());
        assertFalse(template.needsRedraw());

        Intent whole = tap(touchAreas.get(0));
        // The default of 0 differs from the expected -1, so the assert passes only if the intent
        // carries -1 for the whole-widget area.
        assertEquals(-1, whole.getIntExtra(ClickActivity.EXTRA_MODULE, 0));
        Intent click = tap(touchAreas.get(1));
        // The default here is -1, so 0 must come from the intent, marking the first module added.
        assertEquals(0, click.getIntExtra(ClickActivity.EXTRA_MODULE, -1));
        Activity clicked = Robolectric.buildActivity(ClickActivity.class, click).create().get();
        // Runs the work the click posted, which shows the toast checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
        assertTrue(clicked.isFinishing());
    }

    @Test
    public void unchangedWidgetIsNotRedrawnUntilItChanges() throws Exception {
        TestWidgets.add(14);
        Template template = WidgetRegistry.getInstance(app).getTemplate(14);
        template.setConfigured();
        View first = draw(14);
        // The widget has not changed since the first draw, so this non-forced request must leave
        // the very same view in place.
        UpdateManager.updateWidget(app, 14, false);
        assertSame(first, home.getViewFor(14));

        // The home screen's request is forced, so the service redraws it all the same.
        Intent forced = shadowOf(app).getNextStartedService();
        assertTrue(forced.getBooleanExtra("org.qualevik.zw.FORCE_UPDATE", false));
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        TestWidgets.field("isUpdating").set(null, true); // no worker thread: the test runs it
        // The service is started by hand with the intent the request sent, and the loop below runs
        // its work on this thread up to 50 times.
        service.onStartCommand(forced, 0, 1);
        for (int i = 0; i < 50 && home.getViewFor(14) == first; i++) {
            service.run();
        }
        assertNotSame(first, home.getViewFor(14));

        // A size change makes the template stale again, even without a redraw.
        template.setSize(200, 100);
        assertTrue(template.needsRedraw());
    }

    @Test
    public void themerRestoreOfAWidgetItDoesNotKnowStillDraws() {
        TestWidgets.add(17);
        Template template = WidgetRegistry.getInstance(app).getTemplate(17);
        template.setConfigured();
        // A config file path marks the widget as restored; the cursor below supplies the restore
        // lookup.
        template.setConfigFile(new File(app.getCacheDir(), "Restored.zw").getPath());
        // An empty cursor has no rows, so the lookup for widget 17 finds nothing.
        RoboCursor unknown = new RoboCursor();
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.mycolorscreen.themer.widgetinfo/17"), unknown);
        draw(17);
        // Drawing still produces a view; the unknown restore clears the config file path and
        // closes the cursor.
        assertNull(template.getConfigFile());
        assertTrue(unknown.getCloseWasCalled());
    }

    @Test
    public void deletedWidgetIsUnregisteredWithItsFile() {
        TestWidgets.add(15, 16);
        WidgetRegistry.getInstance(app).getTemplate(15).setConfigured();
        // The preference file is named after the widget id, here 15.
        File file = new File(app.getApplicationInfo().dataDir, "shared_prefs/ZWwidget15.xml");
        assertTrue(file.exists());
        new WidgetProvider().onDeleted(app, new int[] {15});
        assertArrayEquals(new int[] {16}, UpdateService.getRegisteredWidgetIds(app));
        // Deleting widget 15 leaves widget 16 registered and removes only 15's preference file.
        assertFalse(file.exists());
    }

    @Test
    public void serviceStopsItselfWithoutWidgets() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // A plain intent with no widgets registered makes the service return START_NOT_STICKY and
        // stop itself.
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
