package com.zalmerix.bigcentral.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.io.IOException;

/**
 * One instance for the entire application lifecycle. Call initialize to check
 * for a Google Play Services APK.
 * <blockquote>
 * Notifications.getInstance().initialize(context)
 * </blockquote>
 *
 */
public class Notifications {

    /**
     * PROPERTY_REG_ID and PROPERTY_APP_VERSION are always written together by storeRegistrationId.
     * getRegistrationId trusts the ID only while the stored version matches the installed
     * versionCode.
     */
    private static final String TAG = Notifications.class.getSimpleName(); // $NON-NLS
    private static final String PROPERTY_REG_ID = "registration_id"; // $NON-NLS
    private static final String PROPERTY_APP_VERSION = "appVersion"; // $NON-NLS
    private static final String PREFS_NAME = "com.zalmerix.bigcentral.notifications.Notifications"; // $NON-NLS
    /**
     * Sender ID used to register with GCM.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // $NON-NLS
    private static Notifications sInstance;
    private GoogleCloudMessaging mGcm;
    /**
     * Holds the last ID returned by GCM. It is written to preferences only after the backend
     * accepts it.
     */
    private String mRegid;

    /**
     * Returns the instance of {@link Notifications} for this application
     * lifecycle.
     *
     * @return instance of {@link Notifications}
     */
    public static Notifications getInstance() {
        if (sInstance == null) {
            sInstance = new Notifications();
        }

        return sInstance;
    }

    /**
     * Initialize the {@link Notifications}. At this point the app checks for
     * the availability of the Google Play Services APK.
     *
     * @param context
     */
    public void initialize(Context context) {
        // Without Play Services no registration is attempted and mGcm stays null.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            mGcm = GoogleCloudMessaging.getInstance(context);
            mRegid = getRegistrationId(context);

            // An empty ID means none was stored or the app was updated since then; both cases need
            // a fresh registration.
            if (mRegid.isEmpty()) {
                registerInBackground(context);
            } else {
                Log.i(TAG, "Registered. Do nothing");
            }
        } else {
            Log.e(TAG, "No valid Google Play Services APK found for notification.");
        }
    }

    /**
     * Gets the current registration ID for application.
     * Returns an empty string if there is no registration or the
     * application version has changed.
     *
     * @param context
     * @return registration ID, or an empty string if there is no existing registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default cannot match a real versionCode, so an ID stored without a
        // version is always discarded.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Gets the shared preferences used to store the registration information.
     *
     * @param context
     * @return application's {@code GCMPreferences}
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the app's own package name is queried. The checked exception is rethrown
            // unchecked so callers need no handling.
            throw new RuntimeException("Could not get package name: " + e); // $NON-NLS-N$
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(Context context) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register() blocks on the network, which is why it runs in doInBackground. An
                    // IOException leaves nothing stored, so the next initialize tries again.
                    mRegid = mGcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + mRegid; // $NON-NLS

                    // Send to backend
                    sendRegistrationIdToBackend();
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage(); // $NON-NLS-N
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }

            // The ID is persisted only on a successful backend response. On failure preferences
            // stay empty and the next initialize registers again.
            private void sendRegistrationIdToBackend() {
                JSONTask task = new JSONTask(new APIService(context).pushNotifications(), context, 0) {
                    @Override
                    protected void onPostExecute(JSONResponse response) {
                        if (response == null || response.error) {
                            Log.d(TAG, "sendRegistrationIdToBackend; Error");
                        } else {
                            storeRegistrationId(context);
                            Log.d(TAG, "sendRegistrationIdToBackend; Success");
                        }
                    }
                };
                task.param("token", mRegid);
                task.param("type", "android");
                task.executePost();
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context
     */
    private void storeRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, mRegid);
        // Storing the current versionCode with the ID lets getRegistrationId drop the ID after an
        // app update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so both values are on disk before this method returns.
        editor.commit();
    }

    /**
     * Clear the notifications associated with the user logging out.
     *
     * @param context
     *
     * @param listener
     */
    public static void clear(final Context context, final OnNotificationClearRequest listener) {
        // The stored ID is read even after an app update, so that its server registration is
        // removed too. With nothing stored the DELETE path ends in "push_notifications/".
        final String regid = getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
        // listener must be non-null. onFinish is called after both success and failure.
        JSONTask task = new JSONTask(new APIService(context).pushNotifications(regid), context, 0) {
            @Override
            protected void onPostExecute(JSONResponse response) {
                // Clear SharedPreferences.
                SharedPreferences prefs = getGCMPreferences(context);
                // Preferences are cleared whatever the response, so the local registration is
                // dropped even when the server call failed and initialize will register anew.
                prefs.edit().clear().commit();

                if (response == null || response.error) {
                    Log.d(TAG, "clear; Error;");
                } else {
                    Log.d(TAG, "clear; onSuccess");
                }

                // Callback once the request has finished.
                listener.onFinish();
            }
        };
        task.executeDelete();
    }

    /**
     * Callback interface after clearing notifications.
     *
     */
    public interface OnNotificationClearRequest {
        public void onFinish();
    }

}
