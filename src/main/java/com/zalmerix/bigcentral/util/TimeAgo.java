package com.zalmerix.bigcentral.util;

import java.util.Date;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Tells how long ago a date was, such as "5 minutes ago".
 */
public class TimeAgo {

	private static TimeAgo sInstance;

	public static TimeAgo getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TimeAgo();
		}
		return sInstance;
	}

	/**
	 * @param date may be null when a timestamp did not parse; it then gives ""
	 */
	public String timeAgo(Date date) {
		if (date == null) {
			return "";
		}
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
