/*
 * An integer preference edited with plus and minus buttons, optional fast buttons and a text box
 * in its widget row. Every change, whether from a button, from typing or from the initial load,
 * goes through setValueAndPersist, which updates the display, stores the int and calls
 * updateButtons. minValue and maxValue use -1000 to mean "no bound", and updateButtons hides the
 * buttons that would move past a set bound.
 */
package org.qualevik.zwlib.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;

public class NumberPreference extends AdvancedModulePreference implements View.OnClickListener {
    /**
     * The current value, kept equal to the persisted int by setValueAndPersist.
     */
    int value = 0;
    private TextView valueText;
    private ImageButton plusButton = null;
    private ImageButton minusButton = null;
    private ImageButton fastForwardButton = null;
    private ImageButton rewindButton = null;

    /**
     * -1000 is the sentinel for "no lower bound", and the same holds for maxValue, so -1000 itself
     * can't serve as a bound.
     */
    private int minValue = -1000;
    private int maxValue = -1000;
    private int step = 1;
    /**
     * Step of the fast-forward and rewind buttons. Those buttons only get this listener, and only
     * become visible, when fastControls is true.
     */
    private int fastStep = 10;
    private boolean fastControls = false;


    private final String TAG = "NumberPreference";

    public NumberPreference(Context context) {
        super(context);
    }

    public NumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NumberPreference(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Attributes are read without a namespace, so the XML names them unprefixed, as in
     * minValue="0". Only the constructors given an AttributeSet call this; the plain constructor
     * keeps the field defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setWidgetLayoutResource(LayoutIds.preference_number);
        this.minValue = attrs.getAttributeIntValue(null, "minValue", -1000);
        this.maxValue = attrs.getAttributeIntValue(null, "maxValue", -1000);
        this.step = attrs.getAttributeIntValue(null, "step", 1);
        this.fastControls = attrs.getAttributeBooleanValue(null, "fastControls", false);

    }

    @Override
    public void setEnabled(boolean state) {
        // The super call may leave the state unchanged when the advanced lock is on; updateButtons
        // then follows whatever isEnabled now reports.
        super.setEnabled(state);
        updateButtons();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The views are looked up again on each bind, so the fields always point at the most
        // recently bound row.
        valueText = ((TextView) view.findViewById(IdRes.text_size));
        valueText.setText(this.value + "");

        plusButton = (ImageButton) view.findViewById(IdRes.btn_plus);
        minusButton = (ImageButton) view.findViewById(IdRes.btn_minus);
        fastForwardButton = (ImageButton) view.findViewById(IdRes.btn_fastforward);
        rewindButton = (ImageButton) view.findViewById(IdRes.btn_rewind);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        if (fastControls) {
            fastForwardButton.setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.VISIBLE);
            fastForwardButton.setOnClickListener(this);
            rewindButton.setOnClickListener(this);
        }

        // This is the same id as valueText, so the box is the shown value, and its watcher sees
        // each setText as well as typing.
        EditText textbox = ((EditText) view.findViewById(IdRes.text_size));
        // When this MainApplication flag is set, the box is read-only and not focusable, so the
        // value changes through the buttons only.
        if (!MainApplication.isGalaxyS2) {
            textbox.addTextChangedListener(textWatcher);
        } else {
            textbox.setEnabled(false);
            textbox.setFocusable(false);
        }
        updateButtons();
    }

    final void updateButtons() {
        // Returns early until onBindView has found the buttons.
        if (plusButton == null | minusButton == null)
            return;
        // The checks run in order, so a disabled row hides every button whatever the value. When
        // both bounds are set and equal, the max branch wins and only minus shows. Example: with
        // min 0, max 10 and value 10, plus is hidden and minus shown, and with fastControls
        // fast-forward is gone and rewind shown.
        if (!this.isEnabled()) {
            plusButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.INVISIBLE);
            fastForwardButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
        } else if (maxValue != -1000 && value >= maxValue) {
            plusButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            if (fastControls) {
                fastForwardButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.VISIBLE);
            }
        } else if (minValue != -1000 && value <= minValue) {
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.VISIBLE);
            if (fastControls) {
                rewindButton.setVisibility(View.GONE);
                fastForwardButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Strictly inside the bounds: plus and minus show, and the fast pair follows
            // fastControls.
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            if (fastControls) {
                fastForwardButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
            } else {
                fastForwardButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plus and fast-forward add the step. Any other button subtracts it. A step that would pass a
     * bound stops at the bound.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ImageButton) {
            ImageButton pressedButton = (ImageButton) v;
            int pressedStep = this.step;
            if (pressedButton.getId() == IdRes.btn_fastforward || pressedButton.getId() == IdRes.btn_rewind)
                pressedStep = this.fastStep;

            // Example: with max 100, value 95 and fastStep 10, fast-forward stores min(105, 100) =
            // 100; a further press fails value < maxValue and does nothing. With no max, 95 + 10 =
            // 105 is stored unchecked.
            if (pressedButton.getId() == IdRes.btn_plus || pressedButton.getId() == IdRes.btn_fastforward) {
                if (maxValue == -1000 || value < maxValue) {
                    setValueAndPersist(maxValue == -1000 ? this.value + pressedStep : Math.min(this.value + pressedStep, maxValue));
                }
            } else {
                if (minValue == -1000 || value > minValue) {
                    setValueAndPersist(minValue == -1000 ? this.value - pressedStep : Math.max(this.value - pressedStep, minValue));
                }
            }
        }
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing or non-integer defaultValue attribute gives 10.
        return a.getInt(index, 10);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // Restoring reads the stored int, or 10 if none was stored. Otherwise defaultValue must
        // print as an integer, or parseInt throws NumberFormatException. Both paths persist the
        // value at once.
        if (restoreValue) {
            this.setValueAndPersist(this.getPersistedInt(10));
        } else {
            if (Logger.DEBUG) Logger.debug(TAG, "onSetDefault: " + defaultValue);
            this.setValueAndPersist(Integer.parseInt(defaultValue.toString()));
        }

    }

    /**
     * The text is updated before the field so the display follows every change, including button
     * presses. It is skipped before the view is bound and when the box already shows the value, as
     * when the box itself changed, so the box's watcher doesn't call back without end.
     */
    private void setValueAndPersist(int newValue) {
        if (this.valueText != null && !valueText.getText().toString().equals(Integer.toString(newValue))) {
            valueText.setText(Integer.toString(newValue));
        }

        this.value = newValue;
        this.persistInt(newValue);
        updateButtons();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty or non-numeric text makes parseInt throw NumberFormatException, which is
                // caught below; this local value shadows the field.
                int value = Integer.parseInt(s.toString());

                // An out-of-range number stays in the box but is not stored: with min 1 and max
                // 50, typing 60 keeps the old value.
                boolean valueOK = true;
                if (minValue != -1000 && value < minValue)
                    valueOK = false;
                if (maxValue != -1000 && value > maxValue)
                    valueOK = false;
                if (valueOK)
                    setValueAndPersist(value);
            } catch (Exception e) {
                // ignore text that is not a number
            }
        }

    };

}
