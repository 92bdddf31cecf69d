/*
 * Turns server JSON into video records: constructFromDocument walks the "items" array and hands
 * each element to constructFromJSON, which requires id, title and timestamp and reads video and
 * thumbnail_url only when present. Any failure inside one element makes that element null and it
 * is dropped, so a document yields only the items that parsed fully. Within this class, Video
 * names the nested type below, not the package's Video, so the nested stream_url rule applies
 * here.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideo {

    private static final String TAG = MyVideo.class.getSimpleName();

    private static final String TAG_ITEMS = "items";
    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_VIDEO = "video";
    private static final String TAG_THUMBNAIL_URL = "thumbnail_url";
    private static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_STREAM_URL = "stream_url";

    /**
     * Nested stream holder whose only key, stream_url, is required, so a video object without it
     * throws JSONException out of constructFromJSON.
     */
    public static final class Video {
        private String mStreamUrl = null;

        private Video() {

        }

        public static Video constructFromJSON(JSONObject jsonObject) throws JSONException {
            Video video = new Video();

            video.mStreamUrl = jsonObject.getString(TAG_STREAM_URL);

            return video;
        }

        public String getStreamUrl() {
            return mStreamUrl;
        }
    }

    private long   mId        = 0;
    private String mTitle     = null;
    private Video  mVideo     = null;
    private String mThumbnailUrl  = null;
    private String mTimestamp = null;

    public static MyVideo constructFromJSON(final JSONObject jsonObject) {
        MyVideo result = new MyVideo();

        try {
            result.mId = jsonObject.getLong(TAG_ID);
            result.mTitle = jsonObject.getString(TAG_TITLE);

            // A present but malformed video object throws here, and the outer catch returns null
            // for the whole record rather than a record without video.
            if (jsonObject.has(TAG_VIDEO)) {
                result.mVideo = Video.constructFromJSON(jsonObject.getJSONObject(TAG_VIDEO));
            }

            if (jsonObject.has(TAG_THUMBNAIL_URL)) {
                result.mThumbnailUrl = jsonObject.getString(TAG_THUMBNAIL_URL);
            }

            result.mTimestamp = jsonObject.getString(TAG_TIMESTAMP);
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }


    /**
     * A missing or non-array "items" leaves the list empty, and an element that cannot be read as
     * an object stops the loop while keeping items already added. Example: three items where the
     * second lacks title gives a list of two.
     */
    public static ArrayList<MyVideo> constructFromDocument(final JSONObject jsonObject) {
        ArrayList<MyVideo> result = new ArrayList<MyVideo>();

        try
        {
            JSONArray jsonItems = jsonObject.getJSONArray(TAG_ITEMS);
            for (int i = 0; i < jsonItems.length(); i++) {
                MyVideo item = MyVideo.constructFromJSON(jsonItems.getJSONObject(i));

                if (item != null) {
                    result.add(item);
                }
            }
        }
        catch (final JSONException jsonex)
        {
            jsonex.printStackTrace();
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }


    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Video getVideo() {
        return mVideo;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTimestamp() {
        return mTimestamp;
    }
}
