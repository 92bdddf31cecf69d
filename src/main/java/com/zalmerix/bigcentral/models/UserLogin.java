/*
 * Parses a login reply into a session token and its user; the access_token key is required, and
 * without it the login is null.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserLogin {

    private static final String TAG = UserLogin.class.getSimpleName();

    private static final String TAG_SESSION_TOKEN = "access_token";
    private static final String TAG_USER          = "user";

    private String mSessionToken = null;

    private User mUser = null;

    public static UserLogin constructFromJSON(final JSONObject jsonObject) {
        UserLogin result = new UserLogin();

        try {

            result.mSessionToken = jsonObject.getString(TAG_SESSION_TOKEN);

            // User.constructFromJSON returns null instead of throwing, so a malformed user still
            // yields a login whose getUser is null; only a missing or non-object user key makes
            // the login null.
            result.mUser = User.constructFromJSON(jsonObject.getJSONObject(TAG_USER));
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public User getUser() {
        return mUser;
    }
}
