/*
 * Holds a normal and a high icon string read from JSON. A null object gives a null Icons, and a
 * missing key leaves that field null through the optString fallback.
 */
package com.zalmerix.bigcentral.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Icons object
 */
public final class Icons {

	private static final String TAG_NORMAL = "normal";
	private static final String TAG_HIGH = "high";
	
	private String mNormal;
	private String mHigh;
	
	
	public static Icons constructFromJSON(JSONObject jsonObject) throws JSONException {
		
		if(jsonObject == null) {
			return null;
		}
		
		Icons iconsObject = new Icons();
		
		iconsObject.mNormal = jsonObject.optString(TAG_NORMAL, null);
		iconsObject.mHigh = jsonObject.optString(TAG_HIGH, null);
		
		return iconsObject;		
	}


	public String getNormal() {
		return mNormal;
	}


	public String getHigh() {
		return mHigh;
	}
	
	
}
