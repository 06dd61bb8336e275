/*
 * Dialog button handler that stores the value "ALL" on the calendar picker preference and then
 * closes the dialog.
 */
package org.qualevik.zwlib.prefs;

import android.content.DialogInterface;

class CalendarDefaultClickListener implements DialogInterface.OnClickListener {

    final CalendarPickerPreference preference;

    CalendarDefaultClickListener(CalendarPickerPreference calendarpickerpreference) {
        preference = calendarpickerpreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.setValue("ALL");
        dialog.dismiss();
    }
}
