/*
 * Reads the server reply that announces an upload: id and upload_url are both required. construct
 * returns null when either is missing or the input is null, and logs JSON errors.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrepareUpload {

    private static final String TAG = PrepareUpload.class.getSimpleName();

    private static final String TAG_ID = "id";
    private static final String TAG_URL = "upload_url";

    /**
     * The defaults only survive on failed parses, which return null, so a returned object has both
     * values set from the JSON.
     */
    private long   mId  = 0;
    private String mUrl = null;

    public static PrepareUpload construct(final JSONObject jsonObject) {
        PrepareUpload result = new PrepareUpload();

        try {
            result.mId = jsonObject.getLong(TAG_ID);
            result.mUrl = jsonObject.getString(TAG_URL);
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }

    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }
}
