/*
 * Shows a time of day in a text field that cannot be typed into: a tap opens a time picker dialog
 * fragment, and the chosen hour and minute are stored, formatted and shown. The hour and minute
 * fields hold the value, with EMPTY_VALUE meaning no time. Every setter leads into setTime(int,
 * int), which also refreshes the text. The picker's result passes through
 * defaultOnTimeSetListener, which updates the field and then forwards the result to any listener
 * set by the caller.
 */
package com.dalrerix.fieldview.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.fragment.dialog.TimePickerDialogFragment;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.ViewUtil;

import java.text.DateFormat;
import java.util.Calendar;

public class TimePickerEditText extends EditText {

	/**
	 * Stored in both fields when no time is set; getCalendar and getTimeString then return null.
	 */
	public static final int EMPTY_VALUE = -1;
	
	private int hourOfDay = EMPTY_VALUE;
	private int minute = EMPTY_VALUE;
	private DateFormat displayTimeFormat;
	private TimePickerDialog.OnTimeSetListener onTimeSetListener;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showTimePickerDialog();
		}
	};

	private TimePickerDialog.OnTimeSetListener defaultOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
			setTime(hourOfDay, minute);

			// The field is updated before the caller's listener runs, so that listener can already
			// read the new value.
			if (onTimeSetListener != null) {
				onTimeSetListener.onTimeSet(view, hourOfDay, minute);
			}
		}
	};


	public TimePickerEditText(Context context) {
		super(context);
		init();
	}

	public TimePickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setDisplayTimeFormat(DateTimeUtil.getShortDisplayTimeFormat());
		// With focus turned off, no keyboard appears and taps reach the click listener.
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnClickListener(onClickListener);
	}

	private void showTimePickerDialog() {
		FragmentManager fm = getFragmentManager();
		// A FragmentActivity somewhere in the context chain must host the dialog; without one, the
		// method logs an error and shows nothing.
		if (fm == null) {
			Log.e("No FragmentManager supplied to " + TimePickerEditText.class.getName());
			return;
		}

		Calendar calendar = Calendar.getInstance();
		// The picker opens on the stored time, or on the current time when the field is empty.
		int hourOfDay = this.hourOfDay > -1 ? this.hourOfDay : calendar.get(Calendar.HOUR_OF_DAY);
		int minute = this.minute > -1 ? this.minute : calendar.get(Calendar.MINUTE);
		TimePickerDialogFragment.newInstance(hourOfDay, minute, defaultOnTimeSetListener)
			.show(fm, "time_picker_dialog_fragment");
	}

	private FragmentManager getFragmentManager() {
		FragmentActivity activity = ViewUtil.findFragmentActivityContext(getContext());
		return activity != null ? activity.getSupportFragmentManager() : null;
	}
	
	public void setTime(String dbDateTime) {
		// Parses with the pattern "HH:mm"; a null calendar clears the field.
		setTime(DateTimeUtil.getCalendar(dbDateTime, "HH:mm"));
	}

	/** Uses the hour and minute fields from the supplied calendar to set value */
	public void setTime(Calendar value) {
		if (value == null) {
			clear();

		} else {
			setTime(value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE));
		}
	}
	
	public void setTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		// Formats with the current displayTimeFormat, so a later format change shows only after
		// the next setTime; when both fields are EMPTY_VALUE the text becomes null, which a
		// TextView shows as blank.
		setText(getTimeString(displayTimeFormat));
	}
	
	public String getTimeString(DateFormat format) {
		Calendar calendar = getCalendar();
		return calendar == null ? null : DateTimeUtil.getDateString(calendar, format);
	}

	public Calendar getCalendar() {
		if (hourOfDay == EMPTY_VALUE || minute == EMPTY_VALUE) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		// clear() unsets every field, so only hour and minute carry values and the rest fall back
		// to Calendar defaults; for example, hour 14 and minute 5 give 14:05.
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		
		return calendar;
	}

	public void clear() {
		setTime(EMPTY_VALUE, EMPTY_VALUE);
	}

	/**
	 * Returns EMPTY_VALUE when no time is set.
	 */
	public int getHourOfDay() {
		return hourOfDay;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public void setDisplayTimeFormat(DateFormat displayTimeFormat) {
		this.displayTimeFormat = displayTimeFormat;
	}
	
	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}
}
