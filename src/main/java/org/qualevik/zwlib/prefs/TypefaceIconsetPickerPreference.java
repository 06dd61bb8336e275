/*
 * An iconset picker that keeps only the iconsets whose getType() is 0 and shows them with the
 * typeface iconset dialog layout. Closing the dialog is passed straight on to
 * BaseIconsetPickerPreference.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.util.AttributeSet;

import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.render.Iconset;

public class TypefaceIconsetPickerPreference extends BaseIconsetPickerPreference {
    public TypefaceIconsetPickerPreference(Context context) {
        super(context);
    }

    public TypefaceIconsetPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

    }

    @Override
    protected boolean acceptIconset(Iconset iconset) {
        return iconset.getType() == 0;
    }

    @Override
    protected int getDialogLayout() {
        return LayoutIds.dialog_typefaceiconset_picker;
    }
}
