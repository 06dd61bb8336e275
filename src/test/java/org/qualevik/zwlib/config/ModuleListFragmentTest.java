/*
 * Tests the layout entry's module list. Static helpers open the list for a fresh widget, add
 * modules from its menu, tap preferences in an editor, pick dialog items, and send context-menu
 * actions by list position; LocalityListFragmentTest also uses context. After each step, pane
 * settles pending fragment transactions and looper work, so the fragment it returns is the one now
 * showing. One test edits a text module and an iconset module and checks the rendered bitmap. The
 * other moves modules into and out of a folder and checks that a new Template built from storage
 * keeps the order and the folder link.
 */
package org.qualevik.zwlib.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The layout entry's module list adds, edits, moves and deletes modules; the widget draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleListFragmentTest {
    /**
     * Opens the widget's configuration and taps its layout entry.
     */
    public static ActivityController<MainConfiguration> openModuleList(int widgetId) throws Exception {
        // Clears UpdateService's static state first, so ids from an earlier test do not remain
        // registered.
        TestWidgets.reset();
        TestWidgets.add(widgetId);
        ActivityController<MainConfiguration> controller = Robolectric.buildActivity(MainConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        PreferenceFragment settings = (PreferenceFragment) pane(controller.get());
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("layout_edit"));
        // Asserts the layout tap actually swapped in the module list, so later helpers act on the
        // right pane.
        assertTrue(pane(controller.get()) instanceof ModuleListFragment);
        return controller;
    }

    public static Fragment pane(Activity activity) {
        // Executes pending transactions and idles the looper, so a replacement started by a click
        // is done before the lookup.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(IdRes.main_fragment);
    }

    /**
     * Adds a module from the list's menu and returns its editor.
     */
    public static PreferenceFragment add(Activity activity, int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        return (PreferenceFragment) pane(activity);
    }

    public static AlertDialog tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by preference identity, so the click reaches the row holding
            // exactly that preference.
            if (list.getItemAtPosition(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest dialog, which is one opened earlier if this tap opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(PreferenceFragment fragment, String key) {
        // Renders the preference's row with no convertView, giving a view whose buttons can be
        // clicked directly.
        return fragment.findPreference(key).getView(null, (ListView) fragment.getView().findViewById(android.R.id.list));
    }

    /**
     * An iconset zip in the app's IconSets folder: modes day (the iconset's font) and night (its own).
     */
    public static void iconsetZip(String name, int type) throws Exception {
        // The zip goes into the app's IconSets storage folder, where the iconset pickers read it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(MainApplication.getStorageDir("IconSets"), name)));
        zip.putNextEntry(new ZipEntry("iconset.json"));
        // The manifest is lenient JSON with unquoted keys and single quotes. Mode "night" names
        // its own font, while "day" falls back to the top-level font.
        zip.write(("{type: " + type + ", description: 'Weather', preview: 'ab', font: 'day.ttf', modes: [{title: 'Day', value: 'day'},"
                + " {title: 'Night', value: 'night', font: 'night.ttf'}]}").getBytes());
        for (String[] font : new String[][] {{"day.ttf", "DroidSansMono.ttf"}, {"night.ttf", "DroidSans-Bold.ttf"}}) {
            zip.putNextEntry(new ZipEntry(font[0]));
            // Copies each font from the test resources into the zip; getResourceAsStream gives
            // null if a font is missing, and the test then fails here.
            ModuleListFragmentTest.class.getClassLoader().getResourceAsStream("fonts/" + font[1]).transferTo(zip);
        }
        // Closing writes the zip's central directory; without it the archive is unreadable.
        zip.close();
    }

    private static void pickColor(PreferenceFragment editor, String hex) {
        AlertDialog dialog = tap(editor, "module_color");
        ((EditText) dialog.findViewById(IdRes.edt_text)).setText(hex);
        // Only the positive button applies the typed colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void context(Activity activity, final int position, int menuId) {
        // The fragment reads the row position from the item's menu info, so the fake item returns
        // info carrying the wanted position.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(menuId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        // Settles any pane change or dialog that the action started.
        pane(activity);
    }

    private static boolean hasColor(Bitmap bitmap, int x, int y, int color) {
        for (int i = x; i < x + 40; i++) {
            for (int j = y; j < y + 30; j++) {
                if (bitmap.getPixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> keys(Template template) {
        // Keys in the template's module order, so order checks can compare lists.
        List<String> keys = new ArrayList<String>();
        for (Module module : template.getModules()) {
            keys.add(module.getKey());
        }
        return keys;
    }

    @Test
    public void addedModulesAreEditedAndDrawnIntoTheWidget() throws Exception {
        // Writes two iconsets of types 0 and 1, and the picker below is expected to list only one
        // of them for the TTF module.
        iconsetZip("glyphs.zip", 0);
        iconsetZip("pictures.zip", 1);
        ActivityController<MainConfiguration> controller = openModuleList(61);
        MainConfiguration config = controller.get();

        PreferenceFragment text = add(config, ModuleListFragment.MENU_ADD_TEXT);
        ((EditTextPreference) text.findPreference("module_text")).setText("HH");
        // One fast-forward on the x row moves the text module from its start position.
        row(text, "module_x").findViewById(IdRes.btn_fastforward).performClick();
        pickColor(text, "#FFFF0000");
        config.onBackPressed();

        PreferenceFragment glyph = add(config, ModuleListFragment.MENU_ADD_TTFICONSET);
        AlertDialog iconsets = tap(glyph, "module_iconset");
        assertEquals(1, iconsets.getListView().getAdapter().getCount());
        choose(iconsets, 0);
        AlertDialog modes = tap(glyph, "module_iconsetmode");
        // Modes list in manifest order, so index 1 is "Night".
        assertEquals("Night", modes.getListView().getAdapter().getItem(1));
        choose(modes, 1);
        View y = row(glyph, "module_y");
        for (int i = 0; i < 5; i++) {
            y.findViewById(IdRes.btn_fastforward).performClick();
        }
        pickColor(glyph, "#FF0000FF");
        config.onBackPressed();
        // Both edited modules now show as list rows.
        assertEquals(2, ((ListFragment) pane(config)).getListAdapter().getCount());
        config.onBackPressed();
        config.finish();
        // Finishing and destroying the activity lets the configuration be saved before the
        // template is read back.
        controller.pause().stop().destroy();

        Template template = WidgetRegistry.getInstance(config).getTemplate(61);
        assertTrue(template.isConfigured());
        assertEquals("night", template.getModule(1).getPreferences().getString("module_iconsetmode", null));
        Bitmap bitmap = template.renderBitmap();
        // Red only in the area at 20, 10 and blue only in the area at 10, 60 means each module was
        // drawn at its edited position in its own colour.
        assertTrue(hasColor(bitmap, 20, 10, 0xffff0000));
        assertFalse(hasColor(bitmap, 20, 10, 0xff0000ff));
        assertTrue(hasColor(bitmap, 10, 60, 0xff0000ff));
        assertFalse(hasColor(bitmap, 10, 60, 0xffff0000));
    }

    @Test
    public void movedModulesKeepTheirOrderAndFolderAfterARestart() throws Exception {
        MainConfiguration config = openModuleList(62).get();
        for (int menu : new int[] {ModuleListFragment.MENU_ADD_TEXT, ModuleListFragment.MENU_ADD_TEXT, ModuleListFragment.MENU_ADD_FOLDER}) {
            add(config, menu);
            config.onBackPressed();
        }
        List<String> added = keys(WidgetRegistry.getInstance(config).getTemplate(62));
        // Modules are added in menu order: two texts, a and b, then the folder.
        String a = added.get(0), b = added.get(1), folder = added.get(2);

        context(config, 1, ModuleListFragment.MENU_MOVEUP);
        // A new Template reads from storage, so the moved order was saved at once.
        assertEquals(Arrays.asList(b, a, folder), keys(new Template(config, 62)));
        context(config, 1, ModuleListFragment.MENU_MOVEINTO);
        // Dialog item 1 puts a into the folder, as the parent key check below confirms.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 1);
        context(config, 0, ModuleListFragment.MENU_MOVEDOWN);
        Template restarted = new Template(config, 62);
        // b moves down past the folder and its child, giving folder, a, b.
        assertEquals(Arrays.asList(folder, a, b), keys(restarted));
        assertEquals(folder, restarted.getModule(1).getParentKey());
        // Among top-level modules, the folder is first and b is second.
        assertEquals(1, restarted.getChildren(null).indexOf(restarted.getModule(2)));

        ListFragment list = (ListFragment) pane(config);
        View inFolder = list.getListAdapter().getView(1, null, list.getListView());
        View top = list.getListAdapter().getView(2, null, list.getListView());
        // A module inside the folder is indented more than a top-level one.
        assertTrue(inFolder.getPaddingLeft() > top.getPaddingLeft());

        context(config, 0, ModuleListFragment.MENU_MOVEDOWN);
        // Moving the folder down past b carries its child a with it.
        assertEquals(Arrays.asList(b, folder, a), keys(new Template(config, 62)));
        context(config, 1, ModuleListFragment.MENU_DELETE);
        // Deleting the folder also removes its child, leaving only b.
        assertEquals(Arrays.asList(b), keys(new Template(config, 62)));
    }
}
