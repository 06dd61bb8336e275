/*
 * Fills a CalendarPickerPreference's list off the main thread. onPreExecute shows an indeterminate
 * "Loading..." dialog, and buildEntries runs in the background and turns the map from
 * loadCalendarNames into parallel name and key arrays. applyEntries, back on the main thread,
 * dismisses the dialog, resets the preference's checkedItems and sets entries and values before
 * calling onEntriesLoaded. onCancelled dismisses the dialog when the task is cancelled instead.
 */
package org.qualevik.zwlib.prefs;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.qualevik.zwlib.util.Logger;

/*
 * Loads the calendar names in the background and fills the preference's entries.
 */
class CalendarAsyncFillTask extends AsyncTask {

    /**
     * Set in onPreExecute and read on the main thread in onCancelled or applyEntries; both check
     * it for null before dismissing.
     */
    private ProgressDialog progressDialog;
    final CalendarPickerPreference preference;

    CalendarAsyncFillTask(CalendarPickerPreference calendarpickerpreference) {
        super();
        preference = calendarpickerpreference;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildEntries((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyEntries((String[][]) result);
    }

    @Override
    protected void onPreExecute() {
        if (Logger.DEBUG) Logger.debug("CalendarPicker", "Asyncfill starting dialog");
        progressDialog = ProgressDialog.show(preference.getContext(), "", "Loading...", true);
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    protected String[][] buildEntries(Void... params) {
        if (Logger.DEBUG) Logger.debug("CalendarPicker", "Asyncfill background job started");

        List<String> calendarNames = new ArrayList<String>();
        List<String> calendarKeys = new ArrayList<String>();

        // Map keys become entry values and map values become display names. Both lists are filled
        // in the same loop, so index i of each refers to the same calendar, in the map's own
        // iteration order; an empty map gives two empty arrays.
        Map mCalendarNames = CalendarPickerPreference.loadCalendarNames(preference.getContext());
        Iterator iterator = mCalendarNames.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            calendarKeys.add(key);
            calendarNames.add((String) mCalendarNames.get(key));
        }

        if (Logger.DEBUG) Logger.debug("CalendarPicker", "Fill done");

        // Row 0 holds the names and row 1 the keys, the order in which applyEntries reads them.
        return new String[][]{calendarNames.toArray(new String[calendarNames.size()]), calendarKeys.toArray(new String[calendarKeys.size()])};
    }

    protected void applyEntries(String[][] entries) {
        if (Logger.DEBUG) Logger.debug("CalendarPicker", "Asyncfill finished");

        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; that is only logged, and the entries below are still applied.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            if (Logger.DEBUG) {
                Logger.info("CalendarPicker", "Problem closing dialog");
            }
        }
        if (preference != null) {
            // A fresh all-false array sized to the entry count, so earlier checks are cleared and
            // CalendarMultiChoiceListener can index it by the clicked position.
            preference.checkedItems = new boolean[entries[0].length];
            preference.setEntries(entries[0]);
            preference.setEntryValues(entries[1]);
            preference.onEntriesLoaded();
        }
    }
}
