/*
 * A non-editable text field that holds a date as separate year, zero-based month and day fields,
 * with -1 meaning empty. Tapping it opens a DatePickerDialogFragment seeded with the stored date,
 * or today when it is empty. The picked date is stored, shown in the display format, and then
 * passed on to any listener set from outside. setDate overloads all end in the int version, which
 * stores the fields and rewrites the text.
 */
package com.dalrerix.fieldview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.fragment.dialog.DatePickerDialogFragment;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.ViewUtil;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerEditText extends EditText {

	/**
	 * Sentinel for an unset field; any value above it counts as set.
	 */
	public static final int EMPTY_VALUE = -1;

	private int year = EMPTY_VALUE;
	private int month = EMPTY_VALUE;
	private int dayOfMonth = EMPTY_VALUE;

	private DateFormat displayDateFormat;
	private DatePickerDialog.OnDateSetListener onDateSetListener;

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDatePickerDialog();
		}
	};

	public DatePickerEditText(Context context) {
		super(context);
		init();
	}

	public DatePickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setDisplayDateFormat(DateTimeUtil.getShortDisplayDateFormat());
		// With focus disabled the soft keyboard never opens and taps go only to the click
		// listener.
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnClickListener(onClickListener);
	}

	private void showDatePickerDialog() {
		FragmentManager fm = getFragmentManager();
		// Without a FragmentActivity in the context chain, the click only logs an error and shows
		// no dialog.
		if (fm == null) {
			Log.e("No FragmentManager supplied to " + DatePickerEditText.class.getName());
		} else {
			Calendar c = Calendar.getInstance();
			// Each field falls back to today on its own, so a partly set date mixes stored and
			// current values.
			int year = this.year <= -1 ? c.get(Calendar.YEAR) : this.year;
			int month = this.month <= -1 ? c.get(Calendar.MONTH) : this.month;
			int day = this.dayOfMonth <= -1 ? c.get(Calendar.DAY_OF_MONTH) : this.dayOfMonth;

			DatePickerDialogFragment fragment =
				DatePickerDialogFragment.newInstance(year, month, day, defaultDateSetListener);
			fragment.show(fm, "date_picker_dialog_fragment");
		}
	}

	private FragmentManager getFragmentManager() {
		FragmentManager fm = null;
		FragmentActivity activity = ViewUtil.findFragmentActivityContext(getContext());
		if (activity != null) {
			fm = activity.getSupportFragmentManager();
		}
		return fm;
	}

	public void setDate(String date, DateFormat format) {
		setDate(DateTimeUtil.getCalendar(date, format));
	}

	public void setDate(Calendar c) {
		// A null calendar, which includes a date string that getCalendar could not turn into one,
		// clears the field.
		if (c == null) {
			clear();
		} else {
			setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void setDate(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		// After clear(), getDateText returns null and the text becomes empty.
		setText(getDateText(displayDateFormat));
	}

	public String getDateText(DateFormat format) {
		String dateText = null;
		Calendar c = getCalendar();
		if (c != null) {
			dateText = DateTimeUtil.getDateString(c, format);
		}
		return dateText;
	}

	public Calendar getCalendar() {
		Calendar c = null;
		// Returns null unless all three fields are set.
		if (hasNonEmptyDateValues()) {
			c = Calendar.getInstance();
			// clear() resets the time fields too, so the result is midnight of the stored date
			// rather than the current time of day.
			c.clear();
			c.set(year, month, dayOfMonth);
		}
		return c;
	}

	public void clear() {
		setDate(EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE);
	}

	private boolean hasNonEmptyDateValues() {
		return year > EMPTY_VALUE && month > EMPTY_VALUE && dayOfMonth > EMPTY_VALUE;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDisplayDateFormat(DateFormat format) {
		// The new format is used on the next setDate and does not re-render the current text.
		displayDateFormat = format;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		onDateSetListener = listener;
	}

	/**
	 * The picked date is stored and displayed before the external listener runs, so the listener
	 * can read it back from the getters.
	 */
	private DatePickerDialog.OnDateSetListener defaultDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			setDate(year, month, day);
			if (onDateSetListener != null) {
				onDateSetListener.onDateSet(view, year, month, day);
			}
		}
	};
}
