/*
 * Builds News items from JSON: constructFromDocument iterates the "items" array and keeps each
 * element that constructFromJSON turns into a non-null News. Only id is required; user_id, job,
 * description, uri and timestamp are read when present and otherwise keep their defaults of 0 or
 * null. The source object is kept so callers can read keys this class does not map.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News item
 */
public class News {

    private static final String TAG = News.class.getSimpleName();

    private static final String TAG_ITEMS = "items";
    private static final String TAG_ID = "id";
    private static final String TAG_USER_ID = "user_id";
    private static final String TAG_JOB = "job";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_URI = "uri";
    private static final String TAG_STAMP = "timestamp";


    private long   mId          = 0;
    /**
     * Stays 0 when user_id is absent, so 0 cannot be told apart from an explicit zero.
     */
    private long   mUserId      = 0;
    private Entity mJob         = null;
    private String mDescription = null;
    private String mUri         = null;
    private String mStamp       = null;

    private JSONObject mJson = null;

    public static News constructFromJSON(final JSONObject jsonObject)
    {
        News result = new News();

        try
        {
            result.mId = jsonObject.getLong(TAG_ID);

            if (jsonObject.has(TAG_USER_ID))
            {
                result.mUserId = jsonObject.getLong(TAG_USER_ID);
            }

            if (jsonObject.has(TAG_JOB))
            {
                // Any exception raised while building the job Entity is caught below and discards
                // the whole News, not just the job.
                result.mJob = Entity.constructFromJSON(jsonObject.getJSONObject(TAG_JOB));
            }

            if (jsonObject.has(TAG_DESCRIPTION))
            {
                result.mDescription = jsonObject.getString(TAG_DESCRIPTION);
            }

            if (jsonObject.has(TAG_URI))
            {
                result.mUri = jsonObject.getString(TAG_URI);
            }

            if (jsonObject.has(TAG_STAMP))
            {
                result.mStamp = jsonObject.getString(TAG_STAMP);
            }


            // Keeps a reference to the caller's object, not a copy, so later changes to that
            // JSONObject show through getJSON.
            result.mJson = jsonObject;
        }
        catch (final JSONException jsonex)
        {
            Log.e(TAG, jsonex.toString());
            result = null;
        }
        catch (final Exception ex)
        {
            result = null;
        }

        return result;
    }


    /**
     * A document without an "items" array yields an empty list. Elements that fail to parse are
     * skipped, and the surviving items keep the array's order.
     */
    public static ArrayList<News> constructFromDocument(final JSONObject jsonObject) {
        ArrayList<News> result = new ArrayList<News>();

        try
        {
            JSONArray jsonItems = jsonObject.getJSONArray(TAG_ITEMS);
            for (int i = 0; i < jsonItems.length(); i++) {
                final News item = News.constructFromJSON(jsonItems.getJSONObject(i));

                if (item != null)
                {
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

    public long getId()
    {
        return mId;
    }

    public long getUserId()
    {
        return mUserId;
    }

    public Entity getJob()
    {
        return mJob;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getUri()
    {
        return mUri;
    }

    public String getStamp()
    {
        return mStamp;
    }

    public JSONObject getJSON() {
        return mJson;
    }
}
