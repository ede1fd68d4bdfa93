/*
 * Lets the user pick a time of day in a dialog and keeps it as a zero-padded "HH:mm" string:
 * onSetInitialValue loads or seeds it, onBindDialogView copies it into the picker that
 * onCreateDialogView made, and onDialogClosed stores the confirmed choice.
 */
package com.evdenia.dailybadge;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

/**
 * A preference that picks a time of day in a dialog and stores it as "HH:mm" under its key.
 */
public class TimePreference extends DialogPreference {
    /**
     * Must stay in "HH:mm" form, because onBindDialogView splits it on the colon into hour and
     * minute.
     */
    private String time = Const.DEFAULT_REMINDER_TIME;
    private TimePicker picker;

    public TimePreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /** The text summaries show for an "HH:mm" time, such as "6:00 PM"; other text is given back. */
    public static String formatTime(String time) {
        try {
            // The "a" marker takes its AM/PM text from the default locale; if parsing throws, the
            // input is shown as it is.
            return new SimpleDateFormat("h:mm a").format(new SimpleDateFormat("HH:mm").parse(time));
        } catch (Exception e) {
            return time;
        }
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        String[] hourMinute = time.split(":");
        picker.setCurrentHour(Integer.parseInt(hourMinute[0]));
        picker.setCurrentMinute(Integer.parseInt(hourMinute[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Zero-padding keeps the form onBindDialogView expects: 9 hours and 5 minutes give
            // "09:05".
            String value = String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
            // A change listener can veto the value, and then neither the field nor the stored
            // string changes.
            if (callChangeListener(value)) {
                time = value;
                persistString(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            time = getPersistedString(Const.DEFAULT_REMINDER_TIME);
        } else {
            // The default comes from onGetDefaultValue and is written at once, so later reads of
            // the key find it.
            time = (defaultValue != null) ? (String) defaultValue : Const.DEFAULT_REMINDER_TIME;
            persistString(time);
        }
    }
}
