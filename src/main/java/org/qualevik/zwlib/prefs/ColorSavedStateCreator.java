/*
 * Parcelable.Creator for ColorPickerPreference.SavedState: createFromParcel passes the parcel to
 * the SavedState constructor to rebuild one instance, and newArray returns an array of the
 * requested length with every slot null.
 */
package org.qualevik.zwlib.prefs;

import android.os.Parcel;
import android.os.Parcelable;

final class ColorSavedStateCreator implements Parcelable.Creator {

    ColorSavedStateCreator() {
    }

    @Override
    public ColorPickerPreference.SavedState createFromParcel(Parcel parcel) {
        return new ColorPickerPreference.SavedState(parcel);
    }

    @Override
    public ColorPickerPreference.SavedState[] newArray(int i) {
        return new ColorPickerPreference.SavedState[i];
    }
}
