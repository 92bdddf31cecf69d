/*
 * Reads a video reference where id is required and stream_url is optional. A missing id throws
 * JSONException to the caller, such as Partner, rather than returning null.
 */
package com.zalmerix.bigcentral.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video item.
 */
public final class Video {

    private static final String TAG_ID = "id";
    private static final String TAG_STREAM_URL = "stream_url";

    private String mId        = null;
    private String mStreamUrl = null;

    public static Video constructFromJSON(final JSONObject jsonObject) throws JSONException {
        Video result = new Video();

        result.mId = jsonObject.getString(TAG_ID);

        // Without stream_url, getStreamUrl returns null.
        if (jsonObject.has(TAG_STREAM_URL)) {
            result.mStreamUrl = jsonObject.getString(TAG_STREAM_URL);
        }

        return result;
    }

    public String getId() {
        return mId;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }
}
