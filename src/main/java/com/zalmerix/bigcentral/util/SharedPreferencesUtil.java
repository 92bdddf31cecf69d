package com.zalmerix.bigcentral.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default shared preferences.
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void savePreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void savePreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void savePreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Keeps the list in its order, as a JSON array.
	 */
	public static void savePreferences(Context context, String key, ArrayList<String> values) {
		getPreferences(context).edit().putString(key, new JSONArray(values).toString()).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * @return the saved list, or an empty one when nothing is saved
	 */
	public static ArrayList<String> getStringArrayList(Context context, String key) {
		ArrayList<String> values = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				values.add(array.getString(i));
			}
		} catch (JSONException e) {
			// an unreadable value counts as an empty list
		}
		return values;
	}
}
