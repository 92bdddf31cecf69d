/*
 * Builds a user from JSON: id and profile are required, while mail, firstname and lastname fall
 * back to empty strings when absent, which matches the field defaults. The profile goes through
 * Profile.constructFromJSON, and any exception on the way makes constructFromJSON return null. The
 * nested Departments type turns a JSON array into a list of Department objects and returns null
 * for a null array.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile
 */
public final class User {

    private static final String TAG = User.class.getSimpleName();

    public static final class Departments {

        private ArrayList<Department> mDepartments = new ArrayList<Department>();

        private Departments() {

        }

        public static Departments constructFromJSON(final JSONArray jsonArray) throws JSONException {
            Departments result = null;

            if (jsonArray != null) {
                result = new Departments();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is fetched as a string and parsed again as a JSONObject, so an
                    // element must yield JSON object text; otherwise the JSONException leaves this
                    // method.
                    result.mDepartments.add(Department.constructFromJSON(new JSONObject(jsonArray.getString(i))));
                }
            }

            return result;
        }

        public ArrayList<Department> getDepartments() {
            return mDepartments;
        }
    }

    private static final String TAG_UID       = "id";
    private static final String TAG_EMAIL     = "mail";
    private static final String TAG_FIRST_NAME = "firstname";
    private static final String TAG_LAST_NAME = "lastname";
    private static final String TAG_PROFILE   = "profile";

    private long   mUID       = 0;
    private String mEmail     = "";
    private String mFirstName = "";
    private String mLastName  = "";

    private Profile mProfile = null;

    private JSONObject mJSON = null;

    public static User constructFromJSON(final JSONObject jsonObject) {
        User result = new User();

        try {
            result.mUID = jsonObject.getLong(TAG_UID);
            result.mEmail = jsonObject.optString(TAG_EMAIL);
            result.mFirstName = jsonObject.optString(TAG_FIRST_NAME);
            result.mLastName = jsonObject.optString(TAG_LAST_NAME);

            // getJSONObject throws when profile is absent, and a JSONException from department
            // parsing inside Profile also ends up in the catch below, so either case yields a null
            // User.
            result.mProfile = Profile.constructFromJSON(jsonObject.getJSONObject(TAG_PROFILE));

            // Holds the caller's object itself, so getJSON shows later changes made to it.
            result.mJSON = jsonObject;
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }

    public long getUID() {
        return mUID;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public JSONObject getJSON() {
        return mJSON;
    }
}
