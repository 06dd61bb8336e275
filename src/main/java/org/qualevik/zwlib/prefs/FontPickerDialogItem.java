/*
 * A list row that shows a font's name set in that font, filled in through bind.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.qualevik.zwlib.IdRes;

/**
 * A font picker row: the font's name drawn in the font.
 */
public class FontPickerDialogItem extends LinearLayout {
    public FontPickerDialogItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Looks the title view up on every call, so the row must already hold a child with the id
     * IdRes.title, as it does after inflation.
     */
    public void bind(String name, Typeface typeface) {
        TextView title = (TextView) findViewById(IdRes.title);
        title.setText(name);
        title.setTypeface(typeface);
    }
}
