/*
 * Reads FAQ groups from JSON, keeping each group's id, its name and its faqs array as a JSON
 * string rather than as parsed items. constructFromDocument applies constructFromJSON to every
 * element of items and drops nulls.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ object
 * 
 * name
 * faqs (kept as a raw JSON array string)
 */
public class Faq {

	private static final String TAG = Faq.class.getSimpleName();
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_FAQS = "faqs";
	
	//Items identifier
	private static final String TAG_ITEMS = "items";

	private long mId = 0;
	private String mName;
	private String mFaqItems;	
	
	
	public static Faq constructFromJSON(JSONObject jsonObject) {
		Faq faq = null;
		
		try {
			faq = new Faq();
			faq.mId = jsonObject.getLong(TAG_ID);
			faq.mName = jsonObject.getString(TAG_NAME);
			// getJSONArray fails when faqs is missing or not an array, which makes the whole group
			// null. The stored text can be parsed back into a JSONArray, for example for
			// FaqItem.constructFromJsonArray.
			faq.mFaqItems = jsonObject.getJSONArray(TAG_FAQS).toString();
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			faq = null;
			
		} catch (Exception e) {
			faq = null;
		}
		
		return faq;
	}
	

	public static ArrayList<Faq> constructFromDocument(JSONObject jsonDocument) {
		ArrayList<Faq> faqs = new ArrayList<Faq>();		
		Faq faq = null;
		JSONArray jsonArray = null;
		
		try {
			jsonArray = jsonDocument.getJSONArray(TAG_ITEMS);
			
			// A non-object element ends the loop with the groups read so far.
			for (int i = 0; i < jsonArray.length(); i++) {
				faq = constructFromJSON(jsonArray.getJSONObject(i));
				
				if(faq != null) {
					faqs.add(faq);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return faqs;		
	}


	public long getId() {
		return mId;
	}


	public String getName() {
		return mName;
	}


	public String getFaqItems() {
		return mFaqItems;
	}
	
}
