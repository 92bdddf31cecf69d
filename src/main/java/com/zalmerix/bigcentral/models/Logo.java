/*
 * Uses the same parsing as Icons, for a logo: a null object returns null, and normal or high stays
 * null when its key is missing, since optString falls back to null.
 */
package com.zalmerix.bigcentral.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a logo object.
 */
public final class Logo {
	
	private static final String TAG_NORMAL = "normal";
	private static final String TAG_HIGH = "high";
	
	private String mNormal;
	private String mHigh;
	
	
	public static Logo constructFromJSON(JSONObject jsonObject) throws JSONException {
		
		if(jsonObject == null) {
			return null;
		}
		
		Logo logoObject = new Logo();
		
		logoObject.mNormal = jsonObject.optString(TAG_NORMAL, null);
		logoObject.mHigh = jsonObject.optString(TAG_HIGH, null);
		
		return logoObject;		
	}


	public String getNormal() {
		return mNormal;
	}


	public String getHigh() {
		return mHigh;
	}
	
	
}
