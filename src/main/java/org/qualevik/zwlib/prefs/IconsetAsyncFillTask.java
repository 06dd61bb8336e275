/*
 * Loads the modes of one iconset off the main thread and fills an IconsetModePickerPreference with
 * them. execute must be given the iconset identifier as its first argument. loadIconset builds an
 * Iconset from it in the background, and applyIconset, on the main thread, dismisses the
 * "Loading..." dialog shown in onPreExecute, sets titles and values, then calls onEntriesLoaded.
 * onCancelled closes the dialog when the task is cancelled instead.
 */
package org.qualevik.zwlib.prefs;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.qualevik.zwlib.render.Iconset;
import org.qualevik.zwlib.util.Logger;

class IconsetAsyncFillTask extends AsyncTask {

    private ProgressDialog progressDialog;
    final IconsetModePickerPreference preference;

    IconsetAsyncFillTask(IconsetModePickerPreference iconsetmodepickerpreference) {
        super();
        preference = iconsetmodepickerpreference;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadIconset((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyIconset((Iconset) result);
    }

    @Override
    protected void onPreExecute() {
        if (Logger.DEBUG) {
            Logger.debug("IconsetModePicker", "Asyncfill starting dialog");
        }
        progressDialog = ProgressDialog.show(preference.getContext(), "", "Loading...", true);
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    protected Iconset loadIconset(String... params) {
        if (Logger.DEBUG) {
            Logger.debug("IconsetModePicker", "Asyncfill background job started");
        }
        // Only params[0] is read; any further arguments are ignored.
        return new Iconset(preference.getContext(), params[0], false, null, 0);
    }

    protected void applyIconset(Iconset pack) {
        if (Logger.DEBUG) {
            Logger.debug("IconsetModePicker", "Asyncfill finished");
        }
        // One catch covers the dismissal and the entry update; an IllegalArgumentException from
        // either is logged only under the debug flag.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (preference != null) {
                // The mode list is used only when the iconset reports itself loaded and has at
                // least one mode. Otherwise a single "Default Mode" entry with an empty value is
                // set, so the list is never empty, and onEntriesLoaded runs in both cases.
                if (pack != null && pack.isLoaded() && pack.getModes() != null && pack.getModes().length > 0) {
                    String titles[] = new String[pack.getModes().length];
                    String values[] = new String[pack.getModes().length];

                    // Titles and values are copied by index, so entry i and value i belong to the
                    // same mode.
                    for (int i = 0; i < pack.getModes().length; i++) {
                        titles[i] = pack.getModes()[i].title;
                        values[i] = pack.getModes()[i].value;
                    }
                    preference.setEntries(titles);
                    preference.setEntryValues(values);
                } else {
                    preference.setEntries(new String[]{"Default Mode"});
                    preference.setEntryValues(new String[]{""});
                }
                preference.onEntriesLoaded();
            }
        } catch (IllegalArgumentException e) {
            if (Logger.DEBUG) {
                Logger.info("IconsetModePicker", "Problem closing dialog");
            }
        }
    }
}
