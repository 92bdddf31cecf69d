/*
 * Maps a feed item, such as a job or coaching video per the type constants, from JSON into an
 * Entity and keeps the source object for getJSON. constructFromJSON treats id, uri, type and title
 * as required and the rest as optional. It hands nested video, department and application objects
 * to Video, Department and Status. constructFromDocument runs it over the items array and skips
 * items that come back null. Only bookmark and comment count can change after parsing.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity {

	private static final String TAG = Entity.class.getSimpleName();
	
	public static final String TYPE_JOB = "job";
	public static final String TYPE_COACHING_VIDEO = "coaching_video";
	
	private static final String TAG_ID = "id";
	private static final String TAG_URI = "uri";
	private static final String TAG_TYPE = "type";
	private static final String TAG_VIDEO = "video";
	private static final String TAG_THUMBNAIL_URL = "thumbnail_url";
	private static final String TAG_TITLE = "title";	
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_SHORT_DESCRIPTION = "short_description";
	private static final String TAG_SALARY = "salary";
	private static final String TAG_PHONE = "phone_no";
	private static final String TAG_CONTRACT_TYPE = "contract";
	private static final String TAG_CITY = "city";
	private static final String TAG_DEPARTMENT = "department";
	private static final String TAG_APPLICATION = "application";
	private static final String TAG_AUTHOR_ID = "author_id";
	private static final String TAG_PREMIUM = "premium";
	private static final String TAG_COMMENT_COUNT = "comment_count";
	private static final String TAG_BOOKMARK = "bookmark";
	private static final String TAG_CHECKSUM = "checksum";
	private static final String TAG_SHARE_URL = "share_url";
	
	//item identifier
	private static final String TAG_ITEMS = "items";
			
	private long mId;
	private String mUri;
	private String mType;
	private Video mVideo;
	private String mThumbnailUrl;
	private String mTitle;
	private String mDescription;
	private String mShortDescription;
	private String mSalary;
	private String mPhone;
	private String mContractType;
	private String mCity;
	private Department mDepartment; 
	private Status mStatus;
	private long mAuthorId = 0;
	private boolean mPremium;
	private boolean mBookmark;
	private long mCommentCount = 0;
	private String mChecksum;
	private String mShareUrl;

	// keep the raw JSON data
	private JSONObject mJson;
	
	
	/**
	 * Only JSONException is caught here, so any other exception, including one caused by a null
	 * argument, leaves this method and reaches the caller.
	 */
	public static Entity constructFromJSON(JSONObject jsonObject) {
		Entity entity = null;		
		
		try {
			entity = new Entity();
			entity.mId = jsonObject.getLong(TAG_ID);
			entity.mUri = jsonObject.getString(TAG_URI);			
			entity.mType = jsonObject.getString(TAG_TYPE);
			
			// Video and thumbnail are read only when present, so a missing key leaves the field
			// null rather than failing the item. A video value that is not an object still makes
			// the whole item null.
			if(jsonObject.has(TAG_VIDEO)) {
				entity.mVideo = Video.constructFromJSON(jsonObject.getJSONObject(TAG_VIDEO));
			}
			
			if(jsonObject.has(TAG_THUMBNAIL_URL)) {
				entity.mThumbnailUrl = jsonObject.getString(TAG_THUMBNAIL_URL);
			}
			entity.mTitle = jsonObject.getString(TAG_TITLE);

			if(jsonObject.has(TAG_DESCRIPTION)) {
				entity.mDescription = jsonObject.getString(TAG_DESCRIPTION);
			}
			
			if(jsonObject.has(TAG_SHORT_DESCRIPTION)) {
				entity.mShortDescription = jsonObject.optString(TAG_SHORT_DESCRIPTION);
			}
			
			// optString returns an empty string for a missing key, so salary, contract and city
			// are never null. Description and phone, by contrast, stay null when absent.
			entity.mSalary = jsonObject.optString(TAG_SALARY);
			
			entity.mContractType = jsonObject.optString(TAG_CONTRACT_TYPE);			
			entity.mCity = jsonObject.optString(TAG_CITY);
			// optJSONObject yields null when the key is absent or not an object, and
			// Department.constructFromJSON then returns null, so getDepartment can return null.
			entity.mDepartment = Department.constructFromJSON(jsonObject.optJSONObject(TAG_DEPARTMENT));			
			entity.mStatus = Status.constructFromJSON(jsonObject.optJSONObject(TAG_APPLICATION));
			
			if(jsonObject.has(TAG_AUTHOR_ID)) {
				entity.mAuthorId = jsonObject.getLong(TAG_AUTHOR_ID);
			}
			
			// optInt gives 0 for a missing or non-numeric value, so premium is true only when the
			// value is 1; both 2 and a missing key mean false. Bookmark below follows the same
			// rule.
			entity.mPremium = jsonObject.optInt(TAG_PREMIUM) == 1;
			
			if(jsonObject.has(TAG_COMMENT_COUNT)) {
				entity.mCommentCount = jsonObject.getLong(TAG_COMMENT_COUNT);
			}
			
			entity.mBookmark = jsonObject.optInt(TAG_BOOKMARK) == 1;
			
			if(jsonObject.has(TAG_PHONE)) {
				entity.mPhone = jsonObject.optString(TAG_PHONE, null);
			}
			
			if(jsonObject.has(TAG_CHECKSUM)) {
				entity.mChecksum = jsonObject.optString(TAG_CHECKSUM, null);
			}
			
			if(jsonObject.has(TAG_SHARE_URL)) {
				entity.mShareUrl = jsonObject.optString(TAG_SHARE_URL, null);
			}
			
			entity.mJson = jsonObject;
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			entity = null;
		}

		return entity;
	}

	
	public static ArrayList<Entity> constructFromDocument(JSONObject jsonDocument) {
		ArrayList<Entity> entities = new ArrayList<Entity>();		
		Entity entity = null;
		JSONArray jsonArray = null;
		
		try {
			jsonArray = jsonDocument.getJSONArray(TAG_ITEMS);
			
			// A non-object element throws from getJSONObject and ends the loop, returning only the
			// entities before it. An item that returns null is skipped and the loop continues.
			for (int i = 0; i < jsonArray.length(); i++) {
				entity = constructFromJSON(jsonArray.getJSONObject(i));
				
				if (entity != null) {
					entities.add(entity);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		return entities;
	}
	

	public long getId() {
		return mId;
	}	
	

	public String getUri() {
		return mUri;
	}
	
	
	public String getType() {
		return mType;
	}

	
	public Video getVideo() {
		return mVideo;
	}
	
	
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}


	public String getTitle() {
		return mTitle;
	}

	
	public String getDescription() {
		return mDescription;
	}
	
	
	public String getShortDescription() {
		return mShortDescription;
	}	
	

	public String getSalary() {
		return mSalary;
	}


	public String getContractType() {
		return mContractType;
	}
	
	
	public String getCity() {
		return mCity;
	}


	public Department getDepartment() {
		return mDepartment;
	}
	
	
	public Status getStatus() {
		return mStatus;
	}
	
	
	public long getAuthorId() {
		return mAuthorId;
	}
	
	
	public boolean isPremium() {
		return mPremium;
	}
	
	
	public boolean isBookmarked() {
		return mBookmark;
	}
	
	
	/**
	 * Changes only the field, so the stored JSON keeps the old bookmark value; setCommentCount
	 * behaves the same way.
	 */
	public void setBookmarked(boolean flag) {
		mBookmark = flag;
	}
	
	
	public long getCommentCount() {
		return mCommentCount;
	}

	
	public void setCommentCount(long commentCount) {
		this.mCommentCount = commentCount;
	}


	public String getPhone() {
		return mPhone;
	}


	public JSONObject getJSON() {
		return mJson;
	}
	
	
	public String getChecksum() {
		return mChecksum;
	}


	public String getShareUrl() {
		return mShareUrl;
	}	
	
	
}
