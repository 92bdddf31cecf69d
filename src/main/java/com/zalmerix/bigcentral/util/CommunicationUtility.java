/*
 * Classifies the device's network state through the platform ConnectivityManager, and answers
 * yes/no questions about it. The private isOnline check sorts the state into ConnectType values,
 * and isConnected accepts only CONNECTED from it. is3G and isWifiSlow query the
 * ConnectivityManager and WifiManager services directly instead. No state is kept between calls.
 */
package com.zalmerix.bigcentral.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public final class CommunicationUtility {
	/**
	 * Threshold for WifiInfo.getLinkSpeed(), which reports Mbps: a speed of 24 counts as slow, and
	 * 25 does not.
	 */
	private static final int WIFI_SLOW_MIN = 25;

	private static final String LOG_TAG = "CommsHandler";

	public enum ConnectType {
		CONNECTED, CONNECTING, DICONNECTED, UNDETERMINED
	};

	private static ConnectType isOnline(final Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return ConnectType.UNDETERMINED;
		}

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		Log.v(LOG_TAG, "Checking connection");

		if (netInfo != null && netInfo.isConnected()) {
			return ConnectType.CONNECTED;
		} else if ((cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && cm.getNetworkInfo(
				ConnectivityManager.TYPE_ETHERNET).getState() == NetworkInfo.State.CONNECTED)
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING)
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)) {
			// Reached when the active network is missing or not connected, but ethernet, Wi-Fi or
			// mobile still reports CONNECTED on its own, or Wi-Fi reports CONNECTING.
			return ConnectType.CONNECTING;
		} else if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED)
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)) {
			// Only a mobile or Wi-Fi DISCONNECTED state gets here, because ethernet is not checked
			// in this branch.
			return ConnectType.DICONNECTED;
		} else {
			return ConnectType.UNDETERMINED;
		}
	}

	/**
	 * Determines if there is network connectivity or not.
	 *
	 * @param context
	 *            Context - calling activity
	 * @return if there is a network connection
	 */
	public static boolean isConnected(final Context context) {
		// CONNECTING, DICONNECTED and UNDETERMINED all give false, so a type that reports
		// connected but is not the active network counts as offline.
		return isOnline(context) == ConnectType.CONNECTED;
	}

	public static boolean is3G(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks at the mobile type's own state, not at which network is active, so this can be
		// true while Wi-Fi carries the traffic.
		return (cm == null
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED));
	}

	/**
	 * Check if the connection is due to a super slow connection.
	 *
	 * @param context
	 *            Context - calling activity
	 * @return true if there is no wifi info or the link speed is below the minimum
	 */
	public static boolean isWifiSlow(final Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		return (wifiInfo == null || wifiInfo.getLinkSpeed() < WIFI_SLOW_MIN);
	}
}
