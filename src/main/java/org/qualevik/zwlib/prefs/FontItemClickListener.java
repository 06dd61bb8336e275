/*
 * Click handler for a font row. It reads the row position from the view's tag, persists the
 * matching font key and shows the font's name as the summary, then closes the picker dialog.
 */
package org.qualevik.zwlib.prefs;

import android.view.View;

import org.qualevik.zwlib.util.Logger;

class FontItemClickListener implements View.OnClickListener {
    final FontListAdapter adapter;

    FontItemClickListener(FontListAdapter fontlistadapter) {
        adapter = fontlistadapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position set by FontListAdapter.getView; a row without an Integer tag
        // only closes the dialog. fontNames and fontKeys are parallel, so one index selects both.
        if (view.getTag() != null && (view.getTag() instanceof Integer)) {
            int index = ((Integer) view.getTag()).intValue();

            String selectedFontName = (String) adapter.preference.fontNames[index];
            String selectedFontValue = (String) adapter.preference.fontKeys[index];
            if (Logger.DEBUG)
                Logger.info("FontListPref", "Selected: " + selectedFontName + " (" + selectedFontValue + ")");

            adapter.preference.persistString(selectedFontValue);
            adapter.preference.setSummary(selectedFontName);
        }
        adapter.preference.getDialog().dismiss();
    }
}
