/*
 * Wraps an uploaded file description from JSON: url, hash, name and size are all required, and
 * construct returns null when any is missing or the input is null. The raw object is stored in
 * mJson, a field inherited from BaseModel, before the fields are read.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class Upload extends BaseModel {

    private static final String TAG = Upload.class.getSimpleName();

    private static final String TAG_URL = "url";
    private static final String TAG_HASH = "hash";
    private static final String TAG_NAME = "name";
    private static final String TAG_SIZE = "size";

    private String mUrl  = null;
    private String mHash = null;
    private String mName = null;
    private int    mSize = 0;

    public static Upload construct(final JSONObject jsonObject) {
        Upload result = new Upload();

        try {
            result.mJson = jsonObject;
            result.mUrl = jsonObject.getString(TAG_URL);
            result.mHash = jsonObject.getString(TAG_HASH);
            result.mName = jsonObject.getString(TAG_NAME);
            // size is read as an int, so a value the JSON layer cannot turn into a number throws
            // and the result becomes null.
            result.mSize = jsonObject.getInt(TAG_SIZE);
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getHash() {
        return mHash;
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }
}
