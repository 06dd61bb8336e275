/*
 * Persists the chosen font key as a string and shows that key's display name as the summary. The
 * first click starts a background fill instead of opening the dialog, and onEntriesLoaded then
 * opens it. Later clicks open the dialog at once, as long as fontMap is set. setEntries and
 * setEntryValues hold the parallel arrays of names and keys.
 */
package org.qualevik.zwlib.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.util.TreeMap;

/**
 * Picks a font: a built-in one, a font file on storage or one in the assets' fonts folder. The
 * stored value is the font's key (see Module.loadFont); the list is filled when the dialog first
 * opens.
 */
public class FontPickerPreference extends DialogPreference {
    TreeMap fontMap;
    CharSequence[] fontNames;
    CharSequence[] fontKeys;

    public FontPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isFontFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    /**
     * The key without leading space, folder and font file extension.
     */
    public static String getDisplayName(String key) {
        // Example: "/sdcard/Fonts/Roboto.ttf" gives "Roboto.ttf" here and "Roboto" below; a key
        // without '/' keeps all of its trimmed text, so " Normal" gives "Normal".
        String name = key.trim().substring(key.trim().lastIndexOf('/') + 1);
        // Cutting 4 characters is right because isFontFile only accepts .ttf and .otf, and each of
        // those is four characters long.
        return isFontFile(name) ? name.substring(0, name.length() - 4) : name;
    }

    @Override
    protected void onClick() {
        if (fontMap == null) {
            new FontAsyncFillTask(this).execute((Object[]) new Void[0]);
        } else {
            super.onClick();
        }
    }

    public void setEntries(CharSequence[] entries) {
        fontNames = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        fontKeys = entryValues;
    }

    void onEntriesLoaded() {
        // Calls DialogPreference.onClick directly and skips this class's onClick, so the fill is
        // not started a second time.
        super.onClick();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // setAdapter gets no listener, so a pick is not handled through the builder.
        builder.setAdapter(new FontListAdapter(this, getContext()), null);
        // A null text leaves the dialog without a positive button.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected boolean persistString(String value) {
        return super.persistString(value);
    }

    @Override
    public CharSequence getSummary() {
        // A preference that was never stored shows as "Normal", the display name of the built-in
        // key " Normal".
        return getDisplayName(getPersistedString(" Normal"));
    }
}
