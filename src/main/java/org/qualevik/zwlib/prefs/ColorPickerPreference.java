/*
 * Keeps the stored colour in value and the one being edited in pickedColor. showDialog starts
 * pickedColor from value on a fresh open, the hex field's watcher updates it and the new-colour
 * panel whenever the text parses, and onDialogClosed stores it only on a positive close that the
 * listener accepts. pickedColor also travels through SavedState, so a dialog rebuilt after
 * rotation keeps the colour being picked.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;

/**
 * An ARGB colour, stored as an int. The dialog shows the stored colour beside the one being picked
 * and takes the new one as hex text (#AARRGGBB or #RRGGBB).
 */
public class ColorPickerPreference extends DialogPreference {
    private int value = Color.WHITE;
    int pickedColor = Color.WHITE;
    private View newPanel;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutIds.zw_dialog_color_picker);
    }

    @Override
    protected void showDialog(Bundle state) {
        // A null state means a fresh open. When a state is passed, pickedColor was already
        // restored by onRestoreInstanceState and is kept.
        if (state == null) {
            pickedColor = value;
        }
        super.showDialog(state);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        view.findViewById(IdRes.old_color_panel).setBackgroundColor(value);
        newPanel = view.findViewById(IdRes.new_color_panel);
        newPanel.setBackgroundColor(pickedColor);
        EditText hex = (EditText) view.findViewById(IdRes.edt_text);
        // Eight hex digits including alpha, so opaque white shows as #FFFFFFFF.
        hex.setText(String.format("#%08X", pickedColor));
        hex.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                try {
                    // Color.parseColor also accepts six-digit #RRGGBB as opaque, as well as a few
                    // colour names.
                    pickedColor = Color.parseColor(s.toString().trim());
                    newPanel.setBackgroundColor(pickedColor);
                } catch (IllegalArgumentException e) {
                    // keep the last colour until the text is a colour
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling, or a veto by the change listener, leaves both the field and the stored
        // colour unchanged.
        if (positiveResult && callChangeListener(pickedColor)) {
            value = pickedColor;
            persistInt(value);
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // When the XML gives no default, white is used.
        return a.getInt(index, Color.WHITE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value, white, is the fallback for a missing stored int.
        // Otherwise the XML default is taken and persisted, so the stored value exists from the
        // start.
        value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
        if (!restoreValue) {
            persistInt(value);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the colour being picked is added to the parent state.
        state.color = pickedColor;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        // Set before calling super, because DialogPreference's restore can reopen the dialog, and
        // onBindDialogView reads pickedColor.
        pickedColor = ((SavedState) state).color;
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    /**
     * The colour being picked, kept while the dialog is rebuilt after a rotation.
     */
    public static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new ColorSavedStateCreator();
        int color;

        public SavedState(Parcel source) {
            super(source);
            // Reads the colour after the parent state, in the same order that writeToParcel writes
            // them.
            color = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
        }
    }
}
