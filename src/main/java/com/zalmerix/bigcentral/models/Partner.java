/*
 * Maps partner JSON into Partner objects, either one at a time through constructFromJSON or as a
 * list through constructFromDocument over the "items" array. id, name, icons, logo and feed are
 * required: if any is missing, constructFromJSON logs the error and returns null, and the list
 * builder drops that entry. description and video are optional and stay null when absent.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Partner.
 */
public class Partner {

    private static final String TAG = Partner.class.getSimpleName();

    private static final String TAG_ITEMS = "items";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_ICONS = "icons";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_VIDEO = "video";
    private static final String TAG_FEED = "feed";

    private long   mId          = 0;
    private String mName        = null;
    private Icons  mIcons       = null;
    private Logo   mLogo        = null;
    private String mDescription = null;
    /**
     * Uses the package-level Video, whose id key is required, so a video object lacking id
     * discards the whole partner.
     */
    private Video  mVideo       = null;
    private String mFeed        = null;

    public static Partner constructFromJSON(final JSONObject jsonObject) {
        Partner result = new Partner();

        try {
            result.mId = jsonObject.getLong(TAG_ID);
            result.mName = jsonObject.getString(TAG_NAME);
            // Icons and Logo parse the nested objects, and any exception they raise is caught
            // below and turns the partner into null.
            result.mIcons = Icons.constructFromJSON(jsonObject.getJSONObject(TAG_ICONS));
            result.mLogo = Logo.constructFromJSON(jsonObject.getJSONObject(TAG_LOGO));

            if (jsonObject.has(TAG_DESCRIPTION)) {
                result.mDescription = jsonObject.getString(TAG_DESCRIPTION);
            }

            if (jsonObject.has(TAG_VIDEO)) {
                result.mVideo = Video.constructFromJSON(jsonObject.getJSONObject(TAG_VIDEO));
            }

            // feed is read last but is still required, so a partner with every other key but no
            // feed returns null.
            result.mFeed = jsonObject.getString(TAG_FEED);
        } catch (final JSONException jsonex) {
            Log.e(TAG, jsonex.toString());
            result = null;
        } catch (final Exception ex) {
            result = null;
        }

        return result;
    }


    /**
     * A missing or non-array "items" returns an empty list. A failing element is skipped, so for
     * two items where one lacks feed the list holds one partner.
     */
    public static ArrayList<Partner> constructFromDocument(final JSONObject jsonObject) {
        ArrayList<Partner> result = new ArrayList<Partner>();

        try {
            JSONArray jsonItems = jsonObject.getJSONArray(TAG_ITEMS);
            for (int i = 0; i < jsonItems.length(); i++) {
                Partner item = Partner.constructFromJSON(jsonItems.getJSONObject(i));

                if (item != null) {
                    result.add(item);
                }
            }
        } catch (final JSONException jsonex) {
            jsonex.printStackTrace();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Icons getIcons() {
        return mIcons;
    }

    public String getDescription() {
        return mDescription;
    }

    public Video getVideo() {
        return mVideo;
    }

    public String getFeed() {
        return mFeed;
    }

    public Logo getLogo() {
        return mLogo;
    }
}
