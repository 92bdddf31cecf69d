/*
 * Parses menu entries with a type, title, feed and optional icons from JSON. constructFromDocument
 * reads items and keeps every entry that constructFromJSON builds; the nested Icons class parses
 * the icons object.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu {

	private static final String TAG = Menu.class.getSimpleName();
	private static final String TAG_TYPE = "type";	
	private static final String TAG_TITLE = "title";
	private static final String TAG_FEED = "feed";
	private static final String TAG_ICONS = "icons";
	private static final String TAG_NORMAL = "normal";
	private static final String TAG_HIGH = "high";
	
	//Items identifier
	private static final String TAG_ITEMS = "items";

	private String mType;
	private String mTitle;
	private String mFeed;
	private Icons mIcons;
	
	
	/**
	 * type, title and feed are required, so a missing feed still discards the whole menu even
	 * after icons were parsed. Any other exception, such as one from a null argument, also returns
	 * null.
	 */
	public static Menu constructFromJSON(JSONObject jsonObject) {
		Menu menu = null;
		
		try {
			menu = new Menu();
			menu.mType = jsonObject.getString(TAG_TYPE);
			menu.mTitle = jsonObject.getString(TAG_TITLE);
			// Inside Menu the name Icons refers to the nested Menu.Icons, not the top-level models
			// Icons class, so getIcons returns the nested type. A missing icons object gives null.
			menu.mIcons = Icons.constructFromJSON(jsonObject.optJSONObject(TAG_ICONS));
						
			menu.mFeed = jsonObject.getString(TAG_FEED);
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			menu = null;
			
		} catch (Exception e) {
			menu = null;
		}
		
		return menu;		
	}
	

	public static ArrayList<Menu> constructFromDocument(JSONObject jsonDocument) {
		ArrayList<Menu> menus = new ArrayList<Menu>();		
		Menu menu = null;
		JSONArray jsonArray = null;
		
		try {
			jsonArray = jsonDocument.getJSONArray(TAG_ITEMS);
			
			// A non-object element stops the loop, and the list holds only the earlier menus.
			for (int i = 0; i < jsonArray.length(); i++) {
				menu = constructFromJSON(jsonArray.getJSONObject(i));
				
				if(menu != null) {
					menus.add(menu);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return menus;
	}
	
	
	public String getType() {
		return mType;
	}


	public String getTitle() {
		return mTitle;
	}


	public Icons getIcons() {
		return mIcons;
	}


	public String getFeed() {
		return mFeed;
	}


	public static final class Icons {
				
		private String normal = null;
		private String high = null;
		
		
		private Icons() {}
		
		
		/**
		 * Returns null for a null object; each missing key leaves its field null.
		 */
		public static Icons constructFromJSON(JSONObject jsonObject) throws JSONException {
			if(jsonObject == null) {
				return null;
			}
			
			Icons iconsObject = new Icons();			
			
			iconsObject.normal = jsonObject.optString(TAG_NORMAL, null);
			iconsObject.high = jsonObject.optString(TAG_HIGH, null);
			
			return iconsObject;					
		}


		public String getNormal() {
			return normal;
		}


		public String getHigh() {
			return high;
		}		
		
		
	}

}
