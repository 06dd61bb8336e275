/*
 * A ListPreference whose summary shows the display text of the current entry. updateSummary runs
 * again after each value change, view bind, dialog creation, dialog bind and dialog close, so the
 * summary follows the selection.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import java.util.FormatFlagsConversionMismatchException;

import org.qualevik.zwlib.util.Logger;

public class PreviewListPreference extends ListPreference {
    public PreviewListPreference(Context context) {
        super(context);
    }

    public PreviewListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setValue(String value) {
        super.setValue(value);
        updateSummary();
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        updateSummary();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateSummary();
    }

    @Override
    protected View onCreateDialogView() {
        updateSummary();
        return super.onCreateDialogView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        updateSummary();
    }

    @Override
    protected void onSetInitialValue(boolean restoring, Object defaultValue) {
        super.onSetInitialValue(restoring, defaultValue);

        // When restoring, a String default becomes the summary as it is, replacing what the super
        // call showed, until the next updateSummary puts the entry's display text back.
        if (restoring) {
            if (defaultValue instanceof String) {
                setSummary((String) defaultValue);
            }
        }
    }

    protected void updateSummary() {
        CharSequence summary = "";
        // getEntry returns null when the value isn't among the entry values, which clears the
        // summary. It throws ArrayIndexOutOfBoundsException when the value's index lies past the
        // end of the entries, and the summary then stays empty. The format exception is logged and
        // also leaves it empty.
        try {
            summary = getEntry();
        } catch (ArrayIndexOutOfBoundsException e) {
            // keep the empty summary
        } catch (FormatFlagsConversionMismatchException e) {
            Logger.error("PreviewListPreference", "Translations issues: " + e.getMessage());
        }
        setSummary(summary);
    }
}
