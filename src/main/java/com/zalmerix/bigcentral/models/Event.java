/*
 * Parses events, each with an id, a partner, a description and a video, from JSON and keeps the
 * source object. constructFromDocument walks the items array and keeps each event that
 * constructFromJSON manages to build.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event object: id, partner, description and video.
 */

public class Event {

	private static final String TAG = Event.class.getSimpleName();
	private static final String TAG_ID = "id";
	private static final String TAG_PARTNER = "partner";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_VIDEO = "video";

	//item identifier
	private static final String TAG_ITEMS = "items";
	
	private long mId;
	private Partner mPartner;
	private String mDescription;
	private Video mVideo;	
	
	private JSONObject mJson;
	
	
	/**
	 * id, description and video are required, so if any of them is missing the method returns
	 * null. Partner is read with optJSONObject, so a missing partner hands null to
	 * Partner.constructFromJSON. The generic catch turns any other exception, including a null
	 * argument, into a null result as well.
	 */
	public static Event constructFromJSON(JSONObject jsonObject) {
		Event event = null;		
		
		try {
			event = new Event();
			event.mId = jsonObject.getLong(TAG_ID);
			event.mPartner = Partner.constructFromJSON(jsonObject.optJSONObject(TAG_PARTNER));						
			event.mDescription = jsonObject.getString(TAG_DESCRIPTION);
			event.mVideo = Video.constructFromJSON(jsonObject.getJSONObject(TAG_VIDEO));
			event.mJson = jsonObject;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			event = null;
			
		} catch (Exception e) {
			event = null;
		}

		return event;
	}

	
	public static ArrayList<Event> constructFromDocument(JSONObject jsonDocument) {
		ArrayList<Event> events = new ArrayList<Event>();		
		Event event = null;
		JSONArray jsonArray = null;
		
		try {
			jsonArray = jsonDocument.getJSONArray(TAG_ITEMS);
			
			// An element that is not a JSON object stops the loop, leaving only the events parsed
			// before it.
			for (int i = 0; i < jsonArray.length(); i++) {
				event = constructFromJSON(jsonArray.getJSONObject(i));
				
				if (event != null) {
					events.add(event);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		return events;
		
	}
	
	
	public long getId() {
		return mId;
	}


	public Partner getPartner() {
		return mPartner;
	}


	public String getDescription() {
		return mDescription;
	}


	public Video getVideo() {
		return mVideo;
	}


	public JSONObject getJson() {
		return mJson;
	}
	
}
