/*
 * A dialog preference that lists iconsets found as zip files in the IconSets folders, keeping
 * those the subclass accepts through acceptIconset and inflating rows from the subclass's layout.
 * Tapping a row stores that iconset's identifier if the change listener allows it, and the dialog
 * has no OK button. The summary shows the stored identifier without its ".zip" ending.
 */
package org.qualevik.zwlib.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.qualevik.zwlib.FileEntry;
import org.qualevik.zwlib.FileManager;
import org.qualevik.zwlib.render.Iconset;

/**
 * Picks an iconset from the IconSets folders (assets, and zips on storage). The stored value is
 * the iconset's identifier; subclasses choose the kind of iconset and the row layout.
 */
public abstract class BaseIconsetPickerPreference extends DialogPreference {
    private static final FileFilter zipFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Compares in lower case, so "Icons.ZIP" is accepted too.
            return file.getName().toLowerCase().endsWith(".zip");
        }
    };

    public BaseIconsetPickerPreference(Context context) {
        super(context);
    }

    public BaseIconsetPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract boolean acceptIconset(Iconset iconset);

    /**
     * A row layout whose root is a TypefaceIconsetItem.
     */
    protected abstract int getDialogLayout();

    static String getTitle(String identifier) {
        // Drops the last four characters only when the name ends in ".zip" in any case:
        // "Weather.Zip" becomes "Weather", and other identifiers stay as they are.
        return identifier.toLowerCase().endsWith(".zip") ? identifier.substring(0, identifier.length() - 4) : identifier;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final List<Iconset> iconsets = new ArrayList<Iconset>();
        for (FileEntry entry : FileManager.listFiles(getContext(), "IconSets", zipFilter)) {
            Iconset iconset = new Iconset(getContext(), entry.getName(), true, null, 0);
            // Iconsets that fail to load are left out of the list.
            if (iconset.isLoaded() && acceptIconset(iconset)) {
                iconsets.add(iconset);
            }
        }
        builder.setAdapter(new ArrayAdapter<Iconset>(getContext(), 0, iconsets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TypefaceIconsetItem item = (TypefaceIconsetItem) (convertView != null ? convertView : View.inflate(getContext(), getDialogLayout(), null));
                item.bind(getTitle(getItem(position).getIdentifier()), getItem(position));
                return item;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the change listener vetoes the choice, nothing is stored.
                if (callChangeListener(iconsets.get(which).getIdentifier())) {
                    persistString(iconsets.get(which).getIdentifier());
                    notifyChanged();
                }
            }
        });
        // Removing the positive button leaves a row tap as the only way to choose.
        builder.setPositiveButton(null, null);
    }

    @Override
    public CharSequence getSummary() {
        String identifier = getPersistedString("");
        // Falls back to the preference's own summary while nothing is stored.
        return identifier.length() > 0 ? getTitle(identifier) : super.getSummary();
    }
}
