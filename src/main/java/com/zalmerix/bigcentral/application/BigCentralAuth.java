/*
 * Stores the signed-in user in a private shared-preferences file: a session token, the user
 * serialised as JSON, and a password. hasUser treats the token's presence as being signed in, and
 * of the two setters only the four-argument one writes the token; the shorter form updates data
 * and password while keeping it. clearUser wipes the whole file only after notifications have been
 * cleared.
 */
package com.zalmerix.bigcentral.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.notifications.Notifications;

import org.json.JSONException;
import org.json.JSONObject;

public class BigCentralAuth {
	
	public interface OnClearUserRequest {
		public void onFinish();
	}
	
	private static final String PREFS_USER 				= "USER";
	private static final String PREF_USER_TOKEN 		= "token";
	private static final String PREF_USER_DATA 			= "data";
	private static final String PREF_USER_PASS 			= "pass";
	
	public static void setUser(String token, 
			User data,
			String pass,
			final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_USER_TOKEN, token);
		edit.putString(PREF_USER_DATA, data.getJSON().toString());
		edit.putString(PREF_USER_PASS, pass);
		edit.commit();
	}
	
	/**
	 * Leaves the stored token untouched, so hasUser and getSessionToken keep their earlier result.
	 */
	public static void setUser(User data,
			String pass,
			final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_USER_DATA, data.getJSON().toString());
		edit.putString(PREF_USER_PASS, pass);
		edit.commit();
	}
	
	public static User getUserData(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		JSONObject rawDataJSON = null;
		
		try {
			// With nothing stored, "{}" parses to an empty object; a parse failure leaves
			// rawDataJSON null, and it is still passed on.
			rawDataJSON = new JSONObject(prefs.getString(PREF_USER_DATA, "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return User.constructFromJSON(rawDataJSON);
	}

	public static String getUserPassword(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		return prefs.getString(PREF_USER_PASS, "");
	}

	public static void clearUser(final OnClearUserRequest listener, final Context context) {
		// Preferences are cleared inside the callback, so the user data stays until
		// Notifications.clear finishes, and the listener runs only after the commit.
		Notifications.clear(context, new Notifications.OnNotificationClearRequest() {
			
			@Override
			public void onFinish() {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
				prefs.edit().clear().commit();
				
				listener.onFinish();
			}
		});
	}
	
	public static boolean hasUser(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		return (prefs != null && prefs.getString(PREF_USER_TOKEN, null) != null);
	}
	
	public static String getSessionToken(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		// Returns the literal "token" when none is stored.
		return prefs.getString(PREF_USER_TOKEN, "token");
	}

}
