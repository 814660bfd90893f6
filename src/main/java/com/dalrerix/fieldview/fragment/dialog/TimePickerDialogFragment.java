/*
 * Wraps the platform TimePickerDialog in a fragment. newInstance stores the starting hour and
 * minute in the arguments and keeps the caller's listener in a field. onCreate reads the values
 * back, and onCreateDialog builds the picker in the device's 12- or 24-hour format. The dialog
 * reports to an internal listener, which records the picker and forwards the chosen time to the
 * caller's callback if one is still set.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class TimePickerDialogFragment extends StateDependentDialogFragment {

    public static final String FRAGMENT_TAG = "time_picker_dialog_fragment";
    private static final String KEY_HOUROFDAY = "hourOfDay";
    private static final String KEY_MINUTE = "minute";

    private int hourOfDay;
    private int minute;
    private TimePicker timePicker;
    /**
     * The callback is not kept in the arguments, so it exists only on this instance. It is null
     * after onDestroyView, and any later time set is not forwarded.
     */
    private OnTimeSetListener callback;

    public static TimePickerDialogFragment newInstance(int hourOfDay, int minute,
                                                       TimePickerDialog.OnTimeSetListener callback) {
        Bundle args = new Bundle();
        args.putInt(KEY_HOUROFDAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(args);
        // The listener is attached after the arguments, so a fragment rebuilt without newInstance
        // has no callback until setCallback is called.
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, so the picker opens at midnight.
        if (getArguments() != null) {
            hourOfDay = getArguments().getInt(KEY_HOUROFDAY);
            minute = getArguments().getInt(KEY_MINUTE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The format follows the device's 24-hour setting, not the values passed in.
        boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());
        return new TimePickerDialog(getActivity(), getOnTimeSetListener(), hourOfDay, minute,
                is24HourFormat);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback = null;
        timePicker = null;
    }

    private OnTimeSetListener listener = new OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            // The picker is stored so setTime can pass the same widget on to the caller's
            // callback.
            TimePickerDialogFragment.this.timePicker = timePicker;
            setTime(hourOfDay, minute);
        }
    };

    private void setTime(int hourOfDay, int minute) {
        if (callback != null) {
            callback.onTimeSet(timePicker, hourOfDay, minute);
        }
    }

    private OnTimeSetListener getOnTimeSetListener() {
        return listener;
    }

    public void setCallback(OnTimeSetListener callback) {
        this.callback = callback;
    }
}
