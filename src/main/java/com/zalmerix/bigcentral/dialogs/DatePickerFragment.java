/*
 * Shows a date-of-birth picker and forwards the chosen date to a listener the caller sets.
 * newInstance keeps the start date as epoch millis in the arguments. onCreateDialog reads it back,
 * or falls back to now, and caps the picker sixteen years before today.
 */
package com.zalmerix.bigcentral.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.zalmerix.bigcentral.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
	private static final String EXTRA_DATE = "ExtraDate";

	private static final int AGE_LIMIT_YEARS = 16;
	private DatePickerDialog.OnDateSetListener mParentListener;
	
	/**
	 * A null calendar stores no arguments, so the picker starts at the current date.
	 */
	public static DatePickerFragment newInstance(Calendar calendar) {
		DatePickerFragment fragment = new DatePickerFragment();
		if (calendar != null) {
			Bundle bundle = new Bundle();
			bundle.putLong(EXTRA_DATE, calendar.getTimeInMillis());
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar maxCal = Calendar.getInstance();
		// This is the same day and month as today, sixteen years back; the dialog holds picks at
		// or before it.
		maxCal.add(Calendar.YEAR, -AGE_LIMIT_YEARS);
		Calendar cal = Calendar.getInstance();
		if (getArguments() != null && getArguments().containsKey(EXTRA_DATE))
			cal.setTimeInMillis(getArguments().getLong(EXTRA_DATE));
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    DOBPickerDialog dialog = new DOBPickerDialog(getActivity(), this, year, month, day, maxCal);
	    dialog.setTitle(getResources().getString(R.string.reg_set_date_of_birth));
	    return dialog; 
	}
	
	/**
	 * It is a plain field and is not kept in the arguments, so each new instance needs it set.
	 */
	public void setParentListener(DatePickerDialog.OnDateSetListener parent) {
		mParentListener = parent;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Without a listener the picked date goes nowhere.
		if (mParentListener != null)
			mParentListener.onDateSet(view, year, monthOfYear, dayOfMonth);
	}
}
