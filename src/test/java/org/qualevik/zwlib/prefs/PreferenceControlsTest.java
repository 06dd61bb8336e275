/*
 * Exercises the preference controls of the module editor and the global calendar picker through
 * their real views. Most tests open a widget's module list and add a text module with the helpers
 * imported from ModuleListFragmentTest. They then press buttons, type into boxes or use dialogs,
 * and read the result back from the editor's SharedPreferences. Dialog buttons go through click,
 * which idles the main looper so posted handlers run before the assertions. Calendars, registered
 * under the calendar authority, answers every query with the same two calendars.
 */
package org.qualevik.zwlib.prefs;

import static org.junit.Assert.*;
import static org.qualevik.zwlib.config.ModuleListFragmentTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.Launcher;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.config.ModuleListFragment;
import org.qualevik.zwlib.render.Iconset;
import org.qualevik.zwlib.render.TypefaceIconsetModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The controls of the module editor and the calendar picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceControlsTest {
    /**
     * Only query does anything: it returns two rows of id and name, ignoring the selection and
     * order.
     */
    public static class Calendars extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, so a projection of other than two
            // columns would make addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"3", "Work"});
            cursor.addRow(new Object[] {"7", "Home"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static SharedPreferences prefs(PreferenceFragment editor) {
        return editor.getPreferenceManager().getSharedPreferences();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as saving and dismissing, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberStepperKeepsToItsBoundsAndStepsFastByTen() throws Exception {
        PreferenceFragment editor = add(openModuleList(71).get(), ModuleListFragment.MENU_ADD_TEXT);
        View size = row(editor, "module_size");
        size.findViewById(IdRes.btn_rewind).performClick();
        size.findViewById(IdRes.btn_rewind).performClick();
        // Two rewinds bring the size down to 4, its lowest value.
        assertEquals(4, prefs(editor).getInt("module_size", 0));
        assertEquals(View.GONE, size.findViewById(IdRes.btn_rewind).getVisibility());
        // At the lower bound rewind is removed from the layout, while minus keeps its space but is
        // invisible.
        assertEquals(View.INVISIBLE, size.findViewById(IdRes.btn_minus).getVisibility());
        // A minus at the bound leaves the size at 4.
        size.findViewById(IdRes.btn_minus).performClick();
        EditText box = (EditText) size.findViewById(IdRes.text_size);
        box.setText("2");
        // A typed 2 is below the minimum, so the stored size stays 4.
        assertEquals(4, prefs(editor).getInt("module_size", 0));
        box.setText("395");
        size.findViewById(IdRes.btn_fastforward).performClick();
        // 395 plus a fast step of ten is 405, kept to the upper bound of 400.
        assertEquals(400, prefs(editor).getInt("module_size", 0));
        box.setText("399");
        size.findViewById(IdRes.btn_plus).performClick();
        size.findViewById(IdRes.btn_plus).performClick();
        assertEquals(400, prefs(editor).getInt("module_size", 0));
        // Two pluses from 399 reach 400 and stop there, and the box is rewritten to show the
        // stored value.
        assertEquals("400", box.getText().toString());
        assertEquals(View.GONE, size.findViewById(IdRes.btn_fastforward).getVisibility());

        NumberPreference number = (NumberPreference) editor.findPreference("module_size");
        CharSequence summary = number.getSummary();
        number.setAdvancedDisabled(true);
        number.setAdvancedDisabled(false);
        // Switching advanced mode off and on again must restore the same summary.
        assertEquals(summary, number.getSummary());
    }

    @Test
    public void fontPickerListsBuiltInFontsAndFontFilesOnStorage() throws Exception {
        File font = new File(MainApplication.getStorageDir("Fonts"), "Clock.ttf");
        // Copies a real font from the test resources into the storage Fonts folder; notes.txt next
        // to it must not be listed.
        getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf").transferTo(new FileOutputStream(font));
        new FileOutputStream(new File(MainApplication.getStorageDir("Fonts"), "notes.txt")).close();
        PreferenceFragment editor = add(openModuleList(72).get(), ModuleListFragment.MENU_ADD_TEXT);
        FontPickerPreference picker = (FontPickerPreference) editor.findPreference("module_font");
        AlertDialog dialog = tap(editor, "module_font");
        List<CharSequence> names = Arrays.asList(picker.fontNames);
        // Built-in fonts come first, then storage fonts named by file name without the .ttf
        // extension.
        assertEquals(Arrays.asList("Monospace", "Normal", "NormalBold", "Clock"), names.subList(0, 4));
        assertFalse(names.contains("notes"));

        // Clicking row 3 stores the font's absolute path, shows its name as the summary and closes
        // the dialog.
        dialog.getListView().getAdapter().getView(3, null, dialog.getListView()).performClick();
        assertEquals(font.getAbsolutePath(), prefs(editor).getString("module_font", null));
        assertEquals("Clock", picker.getSummary());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void iconsetModesDrawWithTheirOwnFonts() throws Exception {
        // Builds an archive with the shared helper; the iconset gives "night" index 1, and an
        // unknown mode such as "dusk" falls back to 0.
        iconsetZip("modes.zip", 0);
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Iconset iconset = new Iconset(context, "modes.zip", false, null, 0);
        assertEquals(1, iconset.getModeIndex("night"));
        assertEquals(0, iconset.getModeIndex("dusk"));
        Typeface day = TypefaceIconsetModule.getTypeface(context, iconset, 0);
        assertNotSame(Typeface.DEFAULT, day);
        assertNotSame(day, TypefaceIconsetModule.getTypeface(context, iconset, 1));
        // The typeface for a mode is cached, and an archive that does not exist yields
        // Typeface.DEFAULT.
        assertSame(day, TypefaceIconsetModule.getTypeface(context, iconset, 0));
        assertSame(Typeface.DEFAULT, TypefaceIconsetModule.getTypeface(context, new Iconset(context, "gone.zip", false, null, 0), 0));
    }

    @Test
    public void colorPickerKeepsThePickedColorAcrossARotation() throws Exception {
        ActivityController<MainConfiguration> controller = openModuleList(73);
        PreferenceFragment editor = add(controller.get(), ModuleListFragment.MENU_ADD_TEXT);
        ColorPickerPreference color = (ColorPickerPreference) editor.findPreference("module_color");
        ((EditText) tap(editor, "module_color").findViewById(IdRes.edt_text)).setText("#FF00FF00");

        Parcel parcel = Parcel.obtain();
        color.onSaveInstanceState().writeToParcel(parcel, 0);
        // The parcel must be rewound to its start, or createFromParcel reads from where writing
        // stopped.
        parcel.setDataPosition(0);
        assertEquals(0xff00ff00, ((ColorPickerPreference.SavedState) ColorPickerPreference.SavedState.CREATOR.createFromParcel(parcel)).color);

        // Recreating the activity must bring the dialog back with the typed text, which the
        // positive button then stores.
        controller.recreate();
        editor = (PreferenceFragment) pane(controller.get());
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("#FF00FF00", ((EditText) dialog.findViewById(IdRes.edt_text)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xff00ff00, prefs(editor).getInt("module_color", 0));
    }

    @Test
    public void calendarPickerStoresTheChosenCalendarsOrAll() throws Exception {
        TestWidgets.reset();
        // The picker's query on the calendar authority reaches Calendars.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        PreferenceFragment editor = (PreferenceFragment) launcher.getFragmentManager().findFragmentById(IdRes.main_fragment);
        CalendarPickerPreference calendars = (CalendarPickerPreference) editor.findPreference("pref_global_calendars");

        calendars.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Entries keep the cursor's row order.
        assertEquals(Arrays.asList("Work", "Home"), Arrays.asList(calendars.getEntries()));
        choose(dialog, 1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Choosing the second entry stores its id, "7".
        assertEquals("7", prefs(editor).getString("pref_global_calendars", null));

        calendars.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the picker checks the stored calendar again.
        assertTrue(Arrays.equals(new boolean[] {false, true}, calendars.checkedItems));
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button replaces the choice with "ALL".
        assertEquals("ALL", prefs(editor).getString("pref_global_calendars", null));
    }
}
