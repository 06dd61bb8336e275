/*
 * Shows calendars in a multi-choice dialog. onClick starts CalendarAsyncFillTask instead of
 * opening the dialog, and onEntriesLoaded opens it afterwards with the stored ids checked.
 * checkedItems holds the box states that CalendarMultiChoiceListener shares and onDialogClosed
 * reads back, and CalendarDefaultClickListener handles the neutral button.
 */
package org.qualevik.zwlib.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.ListPreference;
import android.provider.CalendarContract;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.util.Logger;

/**
 * Picks several calendars. The value is the chosen calendar ids joined by commas, or "ALL".
 */
public class CalendarPickerPreference extends ListPreference {
    boolean[] checkedItems;

    public CalendarPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calendar id to display name, in the provider's order; empty when the provider can't be read.
     */
    public static Map loadCalendarNames(Context context) {
        Map names = new LinkedHashMap();
        try {
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                // Id and name are read by column position, matching the order of the projection.
                while (cursor.moveToNext()) {
                    names.put(cursor.getString(0), cursor.getString(1));
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            // A missing calendar permission arrives as a SecurityException, which is a
            // RuntimeException, so the caller just gets the empty map.
            Logger.error("CalendarPicker", "Calendars not read: " + e);
        }
        return names;
    }

    @Override
    protected void onClick() {
        new CalendarAsyncFillTask(this).execute((Object[]) new Void[0]);
    }

    /**
     * Checks the stored calendars and opens the dialog.
     */
    void onEntriesLoaded() {
        // A null value becomes the string "null", which matches no calendar id, so then nothing is
        // checked.
        List stored = Arrays.asList(String.valueOf(getValue()).split(","));
        CharSequence[] values = getEntryValues();
        for (int i = 0; i < values.length; i++) {
            // checkedItems must already have one slot per entry value, and slot i belongs to entry
            // value i.
            checkedItems[i] = stored.contains(values[i].toString());
        }
        // Opens the dialog through ListPreference's own click handling, now that the entries and
        // checks are in place.
        super.onClick();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setMultiChoiceItems(getEntries(), checkedItems, new CalendarMultiChoiceListener(this));
        builder.setNeutralButton(StringRes.pref_calendar_all, new CalendarDefaultClickListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    // Joins the checked ids in entry order. With values "3", "5" and "7" and the
                    // first and last checked, the value becomes "3,7"; with none checked it
                    // becomes "".
                    ids.append(ids.length() > 0 ? "," : "").append(getEntryValues()[i]);
                }
            }
            setValue(ids.toString());
        }
    }
}
