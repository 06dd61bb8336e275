/*
 * Records each checkbox toggle of the calendar dialog into preference.checkedItems at the clicked
 * position; that array is sized to the entry count in CalendarAsyncFillTask.applyEntries.
 */
package org.qualevik.zwlib.prefs;

import android.content.DialogInterface;

class CalendarMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final CalendarPickerPreference preference;

    CalendarMultiChoiceListener(CalendarPickerPreference calendarpickerpreference) {
        preference = calendarpickerpreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        preference.checkedItems[which] = isChecked;
    }
}
