/*
 * Parses an application status record: id and timestamp are required, and the status text is
 * mapped onto State. A null input returns null, and a missing or mistyped key logs the JSON error
 * and returns null.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status
 */
public final class Status {

    private static final String TAG = Status.class.getSimpleName();

    private static final String TAG_ID = "id";
    private static final String TAG_STATUS = "status";
    private static final String TAG_TIMESTAMP = "timestamp";

    /**
     * NONE is both the default and the result for any status text not listed below.
     */
    public enum State {
        NONE,
        APPLIED,
        REVIEWED,
        SUCCESSFUL,
        UNSUCCESSFUL,
    }

    private long   mId        = 0;
    private State  mStatus    = State.NONE;
    private String mTimestamp = null;

    public static Status constructFromJSON(final JSONObject jsonObject) {
        Status result = null;

        if (jsonObject != null) {
            result = new Status();

            try {
                result.mId = jsonObject.getLong(TAG_ID);

                String status = jsonObject.getString(TAG_STATUS);
                // compareTo equal to zero means an exact, case-sensitive match, so "Applied" or "
                // applied" maps to NONE.
                if (status.compareTo("applied") == 0) {
                    result.mStatus = State.APPLIED;
                } else if (status.compareTo("reviewed") == 0) {
                    result.mStatus = State.REVIEWED;
                } else if (status.compareTo("successful") == 0) {
                    result.mStatus = State.SUCCESSFUL;
                } else if (status.compareTo("unsuccessful") == 0) {
                    result.mStatus = State.UNSUCCESSFUL;
                } else {
                    result.mStatus = State.NONE;
                }

                // Read after the state mapping, so when timestamp is missing the object is
                // discarded even though id and status parsed.
                result.mTimestamp = jsonObject.getString(TAG_TIMESTAMP);
            } catch (final JSONException jsonex) {
                Log.e(TAG, jsonex.toString());
                result = null;
            }
        }

        return result;
    }

    public long getId() {
        return mId;
    }

    public State getStatus() {
        return mStatus;
    }

    public String getTimestamp() {
        return mTimestamp;
    }
}
