/*
 * Builds FAQ entries with id, title and description from JSON, either one object at a time or a
 * whole array through constructFromJsonArray.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqItem {

	private static final String TAG = FaqItem.class.getSimpleName();
	private static final String TAG_ID = "id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_DESCRIPTION = "description";

	private long mId;
	private String mTitle;
	private String mDescription;
	
	
	/**
	 * All three keys are required; any JSONException or other failure returns null.
	 */
	public static FaqItem constructFromJSON(JSONObject jsonObject) {
		FaqItem faqItem = null;
		
		
		try {
			faqItem = new FaqItem();
			faqItem.mId = jsonObject.getLong(TAG_ID);
			faqItem.mTitle = jsonObject.getString(TAG_TITLE);
			faqItem.mDescription = jsonObject.getString(TAG_DESCRIPTION);
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			faqItem = null;
			
		} catch (Exception e) {
			faqItem = null;
		}
		
		return faqItem;
	}
	
	
	public static ArrayList<FaqItem> constructFromJsonArray(JSONArray jsonArray) {
		ArrayList<FaqItem> faqItems = new ArrayList<FaqItem>();
		FaqItem faqItem = null;		
		
		for(int i = 0; i < jsonArray.length(); i++) {
			// The try sits inside the loop, so unlike the constructFromDocument methods elsewhere,
			// a non-object element is skipped and later elements are still read: [a, 5, b] yields
			// two items.
			try {
				faqItem = constructFromJSON(jsonArray.getJSONObject(i));
				
				if(faqItem != null) {
					faqItems.add(faqItem);
				}
				
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		return faqItems;
	}
	
	
	public long getId() {
		return mId;
	}


	public String getTitle() {
		return mTitle;
	}


	public String getDescription() {
		return mDescription;
	}	
	
}
