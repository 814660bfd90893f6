package com.dalrerix.fieldview.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Date picker whose result goes to a caller-supplied listener, held only while the view exists.
 */
public class DatePickerDialogFragment extends StateDependentDialogFragment {

    /**
     * The tag callers can pass to show and use to find this dialog again.
     */
    public static final String FRAGMENT_TAG = "date_picker_dialog_fragment";
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private int year;
    private int month;
    private int day;
    private DatePicker datePicker;
    private OnDateSetListener callback;

    /**
     * The date travels in the arguments so it survives re-creation; the callback does not and must
     * be set again afterwards. The month is zero-based, as in Calendar and DatePickerDialog.
     */
    public static DatePickerDialogFragment newInstance(int year, int month, int day,
                                                       DatePickerDialog.OnDateSetListener callback) {
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the date stays at year 0, month 0, day 0.
        if (getArguments() != null) {
            year = getArguments().getInt(KEY_YEAR);
            month = getArguments().getInt(KEY_MONTH);
            day = getArguments().getInt(KEY_DAY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is given the fixed listener field, not callback. A dialog rebuilt after
        // re-creation therefore reports to whichever callback is set when the date is chosen.
        return new DatePickerDialog(getActivity(), getOnDateSetListener(), year, month, day);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is cleared here, so a date set after the view is destroyed is dropped until
        // setCallback is called again.
        callback = null;
        datePicker = null;
    }

    /**
     * Held for the fragment's lifetime. setDate reads callback at the moment of the event, not
     * when the dialog was built.
     */
    private OnDateSetListener listener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The picker that raised the event is kept so setDate can pass it on to the callback.
            DatePickerDialogFragment.this.datePicker = datePicker;
            setDate(year, monthOfYear, dayOfMonth);
        }
    };

    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        // With no callback the chosen date is dropped without notice.
        if (callback != null) {
            callback.onDateSet(datePicker, year, monthOfYear, dayOfMonth);
        }
    }

    private OnDateSetListener getOnDateSetListener() {
        return listener;
    }

    public void setCallback(OnDateSetListener callback) {
        this.callback = callback;
    }
}
