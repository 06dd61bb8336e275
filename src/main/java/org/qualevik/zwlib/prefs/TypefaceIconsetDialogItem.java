/*
 * A dialog row for a typeface iconset. bind fills in the title with surrounding spaces trimmed,
 * the iconset's description, and its preview text drawn in the Typeface that TypefaceIconsetModule
 * returns for that iconset.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.render.Iconset;
import org.qualevik.zwlib.render.TypefaceIconsetModule;

public class TypefaceIconsetDialogItem extends TypefaceIconsetItem {

    public TypefaceIconsetDialogItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void bind(String title, Iconset iconset) {
        // The typeface is applied to the preview view only, so the title and description keep the
        // layout's own font.
        Typeface iconsetTypeface = TypefaceIconsetModule.getTypeface(this.getContext(), iconset, 0);
        ((TextView) findViewById(IdRes.title)).setText(title.trim());
        ((TextView) findViewById(IdRes.description)).setText(iconset.getDescription());
        ((TextView) findViewById(IdRes.preview)).setText(iconset.getPreviewText());
        ((TextView) findViewById(IdRes.preview)).setTypeface(iconsetTypeface);
    }
}
