/*
 * Builds the font list for a FontPickerPreference off the main thread. buildFontList replaces the
 * preference's fontMap with a sorted map from key to Typeface: three built-in faces, fonts found
 * in two storage folders and optionally the themer folder, and font assets. It then turns the map
 * into display names and keys. applyEntries, on the main thread, dismisses the "Loading..." dialog
 * from onPreExecute and hands both arrays to the preference, whose fontMap the list adapter reads
 * later.
 */
package org.qualevik.zwlib.prefs;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;

class FontAsyncFillTask extends AsyncTask {

    private ProgressDialog progressDialog;
    final FontPickerPreference preference;

    FontAsyncFillTask(FontPickerPreference fontpickerpreference) {
        super();
        preference = fontpickerpreference;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildFontList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyEntries((String[][]) result);
    }

    @Override
    protected void onPreExecute() {
        if (Logger.DEBUG)
            Logger.debug("FontListPref", "Asyncfill starting dialog");
        progressDialog = ProgressDialog.show(preference.getContext(), "", "Loading...", true);
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    protected String[][] buildFontList(Void... params) {
        if (Logger.DEBUG)
            Logger.info("FontListPref", "Asyncfill background job started");

        // A TreeMap sorts its keys as strings. The leading space on the built-in keys places them
        // ahead of file paths, which start with '/', and of asset names starting with a letter or
        // digit, so they head the list.
        preference.fontMap = new TreeMap();
        preference.fontMap.put(" Normal", Typeface.DEFAULT);
        preference.fontMap.put(" NormalBold", Typeface.DEFAULT_BOLD);
        preference.fontMap.put(" Monospace", Typeface.MONOSPACE);

        // Files are keyed by absolute path, so the same file name in two folders gives two
        // entries, while a path seen twice keeps the last Typeface.
        scanFontDirectory(new File(Environment.getExternalStorageDirectory().getPath(), "fonts").getAbsolutePath());
        scanFontDirectory(MainApplication.getStorageDir("Fonts").getAbsolutePath());

        // Themer fonts, including subdirectories
        if (MainApplication.isMyColorScreen()) {
            if (Logger.DEBUG)
                Logger.info("FontListPref", "Adding Themer Fonts");

            // Only this folder and its direct subdirectories are scanned; scanFontDirectory does
            // not descend further, so fonts two levels down are not listed.
            File themerFonts = new File(
                    Environment.getExternalStorageDirectory().getPath(),
                    "/MyColorScreen/Themer/EverythingWidget/custom_fonts/");
            if (themerFonts.exists()) {
                scanFontDirectory(themerFonts.getAbsolutePath());

                // Add all subdirectories
                File[] subdirectories = themerFonts.listFiles();
                // listFiles returns null when the folder can't be read, and then no subdirectory
                // is scanned.
                if (subdirectories != null)
                    for (File f : subdirectories)
                        if (f.isDirectory())
                            scanFontDirectory(f.getAbsolutePath());
            }
        }

        AssetManager am = preference.getContext().getAssets();
        try {
            // Asset fonts are keyed by their bare file name under fonts/, unlike the path keys of
            // stored files. If listing the asset folder throws IOException, the stack trace is
            // printed and the remaining assets are skipped, leaving the fonts found so far.
            for (String fontFile : am.list("fonts")) {
                if (FontPickerPreference.isFontFile(fontFile)) {

                    Typeface font_face = Typeface.createFromAsset(am, "fonts/"
                            + fontFile);

                    preference.fontMap.put(fontFile, font_face);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Logger.DEBUG)
            Logger.debug("FontListPref", "Fill done");

        // Row 0 holds display names from getDisplayName and row 1 the raw map keys, both in the
        // map's sorted key order, so entry i and value i name the same font.
        String[][] entries = new String[2][preference.fontMap.size()];
        Iterator iterator = preference.fontMap.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            entries[0][i] = FontPickerPreference.getDisplayName(key);
            entries[1][i] = key;
            i++;
        }

        return entries;
    }

    /**
     * Adds each font file lying directly inside path to fontMap; a missing path or a plain file is
     * ignored.
     */
    private void scanFontDirectory(String path) {
        if (Logger.DEBUG)
            Logger.info("FontListPref", "Scanning: " + path);
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] fontFiles = directory.listFiles();
            if (fontFiles != null)
                for (File fontFile : fontFiles) {

                    if (FontPickerPreference.isFontFile(fontFile.getName())) {

                        // createFromFile throws a RuntimeException for a file it cannot read as a
                        // font; catching it per file logs the name and lets the scan go on with
                        // the next one.
                        try {
                            Typeface font_face = Typeface.createFromFile(fontFile
                                    .getAbsolutePath());

                            preference.fontMap.put(fontFile.getAbsolutePath(), font_face);
                        } catch (RuntimeException r) {
                            Logger.error("FontListPref", "Add font: " + fontFile.getName() + ", " + r.toString());
                        }

                    }
                }
        }
    }

    protected void applyEntries(String[][] entries) {
        if (Logger.DEBUG)
            Logger.debug("FontListPref", "Asyncfill finished");

        // One catch spans both the dismissal and the entry update; an IllegalArgumentException
        // from either is logged only under the debug flag.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (preference != null) {
                preference.setEntries(entries[0]);
                preference.setEntryValues(entries[1]);
                preference.onEntriesLoaded();
            }
        } catch (IllegalArgumentException e) {
            if (Logger.DEBUG) {
                Logger.info("FontListPref", "Problem closing dialog");
            }
        }
    }
}
