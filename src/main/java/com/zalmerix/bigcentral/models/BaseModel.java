package com.zalmerix.bigcentral.models;

import org.json.JSONObject;

/**
 * A base model class holding the raw JSON data.
 */
public class BaseModel {

	/**
	 * Raw JSON as received; getJson returns this same field, not a copy.
	 */
	public JSONObject mJson;

	public JSONObject getJson() {
		return mJson;
	}	
	
}
