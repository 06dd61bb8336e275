/*
 * Base row layout for iconset pickers; subclasses implement bind to fill the row from a title and
 * an iconset.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.qualevik.zwlib.render.Iconset;

public abstract class TypefaceIconsetItem extends LinearLayout {
    public abstract void bind(String title, Iconset iconsetPack);

    public TypefaceIconsetItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
