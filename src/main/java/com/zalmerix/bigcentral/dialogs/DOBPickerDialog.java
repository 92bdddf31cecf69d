package com.zalmerix.bigcentral.dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DOBPickerDialog extends DatePickerDialog {
	protected Calendar mMaxDate;

	@SuppressLint("NewApi")
	public DOBPickerDialog(
			Context context, OnDateSetListener callBack,
		    int year, int monthOfYear, int dayOfMonth, Calendar maxDate
		) { 
		super(context, callBack, year, monthOfYear, dayOfMonth); 
		// From HONEYCOMB on, the widget enforces the maximum itself, so mMaxDate stays null and
		// onDateChanged clamps nothing. Older versions rely on that clamp instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		else
			mMaxDate = maxDate;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
	    if (mMaxDate != null) {
	    	// Month is zero-based, the same as Calendar.MONTH, so the comparison lines up.
	    	GregorianCalendar current = new GregorianCalendar(year, month, day);
	    	// Clamp dates past the maximum back to the maximum date.
	    	if (current.after(mMaxDate)) {
	    		year = mMaxDate.get(Calendar.YEAR);
	    		month = mMaxDate.get(Calendar.MONTH);
	    		day = mMaxDate.get(Calendar.DAY_OF_MONTH);
	    		// Before HONEYCOMB the dialog's own onDateChanged only sets the title, so the
	    		// picker is set back too and reports the clamped date on set.
	    		view.updateDate(year, month, day);
	    	}
	    }
	    super.onDateChanged(view, year, month, day);
	}
}
