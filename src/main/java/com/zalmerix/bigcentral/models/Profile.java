/*
 * Builds a profile from JSON: birthday, phone and gender are optional strings read with a null
 * fallback, and the department list comes from Department.constructFromDocument under the
 * departments key. A null input returns null instead of throwing.
 */
package com.zalmerix.bigcentral.models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    private static final String TAG_DEPARTMENTS = "departments";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_DOB = "dob";

    private String mGender = null;
    private String mPhone  = null;
    private String mBirthday   = null;

    private ArrayList<Department> mDepartments = null;

    /**
     * optString never throws, so the declared JSONException can only come from the department
     * parsing, and it reaches the caller unhandled here.
     */
    public static Profile constructFromJSON(final JSONObject jsonObject) throws JSONException {
        Profile result = null;

        if (jsonObject != null) {
            result = new Profile();

            result.mBirthday = jsonObject.optString(TAG_DOB, null);

            result.mDepartments = Department.constructFromDocument(jsonObject, TAG_DEPARTMENTS);

            result.mPhone = jsonObject.optString(TAG_PHONE, null);
            result.mGender = jsonObject.optString(TAG_GENDER, null);
        }

        return result;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public ArrayList<Department> getDepartments() {
        return mDepartments;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getGender() {
        return mGender;
    }
}
