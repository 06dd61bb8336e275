/*
 * Supplies the font picker dialog's rows, one for each entry of preference.fontNames. Each row is
 * a FontPickerDialogItem showing the name in its own Typeface taken from fontMap. Clicks go to a
 * FontItemClickListener, which finds the chosen font through the row's position tag.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.qualevik.zwlib.LayoutIds;

class FontListAdapter extends BaseAdapter {

    final FontPickerPreference preference;

    /*
     * Adapter for the items of the font picker dialog.
     */
    public FontListAdapter(FontPickerPreference fontpickerpreference, Context context) {
        super();
        preference = fontpickerpreference;
    }

    @Override
    public int getCount() {
        return preference.fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just the boxed position; the click listener works from positions, not items.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new row gets its click listener once here; recycled rows keep theirs and are only
        // rebound below.
        if (convertView == null) {
            view = View.inflate(preference.getContext(), LayoutIds.dialog_font_picker, null);
            FontPickerDialogItem item = ((FontPickerDialogItem) view);
            item.setClickable(true);
            item.setOnClickListener(new FontItemClickListener(this));
        }
        else {
            view = convertView;
        }

        // Only keys found in fontMap get a tag and a binding; other rows are returned as they were
        // inflated or recycled.
        if (preference.fontMap.containsKey(preference.fontKeys[position])) {
            view.setTag(Integer.valueOf(position));
            ((FontPickerDialogItem) view).bind((String) preference.fontNames[position],
                    (Typeface) preference.fontMap.get(preference.fontKeys[position]));
        }

        return view;
    }
}
