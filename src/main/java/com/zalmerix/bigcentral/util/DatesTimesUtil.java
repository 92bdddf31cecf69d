package com.zalmerix.bigcentral.util;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * General Utilities for manipulating dates/times
 * 
 * 
 */
public class DatesTimesUtil {
	private static final String TAG = DatesTimesUtil.class.getSimpleName();

	public static final String DATE_FORMAT_STAMP = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Single M and d drop leading zeros and 'h' is a literal, so March 7 at 09:05 gives "…-3-7
	 * 09h05".
	 */
	public static final String DEFAULT_FORMAT = "yyyy-M-d HH'h'mm";
	
	public static final String DEFAULT_FORMATSHORT = "yyyy-M-d";
	
	public static final String DATE_FORMAT_LONGTIMEFIRST = "HH'h'mm a EE dd MMM y";
	
	public static final String DATE_FORMAT_LONG = "EEEE dd MMMM y HH'h'mm";
	
	public static final String DATE_FORMAT_LONGSHORTDAY = "EE dd MMM y HH'h'mm";
	
	public static final String DATE_FORMAT_SMALL = "EE dd MMM y";
	
	public static final String DATE_AND_TIME_FORMAT_SMALL = "dd MMM y 'à' HH'h'mm";
	
	public static final String TIME_FORMAT = "HH:mm";
	
	

	/**
	 * Convert a date to a String
	 * 
	 * @param dateIn
	 *            - the date to convert
	 * @param format
	 *            - the pattern to conform to
	 * @return formated date
	 */
	public static String formatDate(Date dateIn, String format) {
		// Locale.UK keeps day and month names in English whatever the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.UK);
		return dateFormat.format(dateIn);
	}

	/**
	 * Convert a String to a Date
	 * 
	 * @param dateIn
	 *            - String date
	 * @param format
	 *            - the format string conforms to
	 * @return date from String
	 */
	public static Date getDate(String dateIn, String format) {
		Date date = null;
		// Parses with the device default locale, so patterns with day or month names must match
		// that locale's names.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			// On a parse failure the error is logged and null is returned, so callers must handle
			// null.
			date = dateFormat.parse(dateIn);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		return date;
	}

	public static String time(final Date dateThen, Context context) {
		// Get reference to current date/time
		Date dateNow = new Date();

		// What is the difference between two times?
		long milliDiff = dateNow.getTime() - dateThen.getTime();
		// Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, returned as "1:2:5" with no zero
		// padding. A future dateThen gives negative parts.
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliDiff);
		long minutes = seconds / 60;
		long hours = minutes / 60;

		return hours + ":" + (minutes % 60) + ":" + (seconds % 60);
	}
	
	 public static long getHoursDifference(Date sessionStart, Date sessionEnd) {
	        Calendar startDateTime = Calendar.getInstance();
	        startDateTime.setTime(sessionStart);
	        Calendar endDateTime = Calendar.getInstance();
	        endDateTime.setTime(sessionEnd);

	        long startMillis = startDateTime.getTimeInMillis();
	        long endMillis = endDateTime.getTimeInMillis();
	        // Start minus end, so an end after the start gives a negative result. Division
	        // truncates toward zero: 90 minutes gives 1.
	        return (startMillis - endMillis) / (60 * 60 * 1000);
	    }
	 
	 public static int getMinsDifference(Date startDateTime,Date endDateTime ) {

	        long startMillis = startDateTime.getTime();
	        long endMillis = endDateTime.getTime();
	        // Also start minus end and truncated; 150,000 ms gives 2 minutes.
	        long diff =  (startMillis - endMillis) / (60 * 1000);

	        return (int)diff;
	    }
	 
	 public static String formatMilliseconds(long milliseconds){
		 Date date = new Date(milliseconds);
		 // Only minutes and seconds are printed, so hours drop out: 3,661,000 ms gives "01:01".
		 // The duration is formatted in UTC, so no zone offset shifts it.
		 SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.UK);
		 format.setTimeZone(TimeZone.getTimeZone("UTC"));
		 return format.format(date);
	 }
}
