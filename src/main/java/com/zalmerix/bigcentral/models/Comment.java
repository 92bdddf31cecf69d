/*
 * Parses comment records from org.json objects into Comment values, each with a nested Author
 * holding a first and last name. constructFromDocument reads the document's items array and calls
 * constructFromJSON on each element, which returns null for any record it cannot read. Those nulls
 * are dropped, so the list holds only complete comments.
 */
package com.zalmerix.bigcentral.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

	private static final String TAG = Comment.class.getSimpleName();
	private static final String TAG_ID = "id";
	private static final String TAG_ENTITY_ID = "entity_id";
	private static final String TAG_AUTHOR_ID = "author_id";
	private static final String TAG_COMMENT = "comment";
	private static final String TAG_AUTHOR = "author";
	private static final String TAG_AUTHOR_FIRST_NAME = "firstname";
	private static final String TAG_AUTHOR_LAST_NAME = "lastname";
	private static final String TAG_TIMESTAMP = "timestamp";
	
	//item identifier
	private static final String TAG_ITEMS = "items";
			
	private long mId = 0;
	private long mEntityId = 0;
	private long mAuthorId = 0;
	private String mComment;
	private Author mAuthor;
	private String mTimestamp;
		
	
	/**
	 * Every field is required: a missing or mistyped id, entity_id, author_id, comment, author,
	 * firstname, lastname or timestamp makes the JSONException path return null. A null argument
	 * ends in the generic catch and also returns null.
	 */
	public static Comment constructFromJSON(JSONObject jsonObject) {
		Comment comment = null;		
		
		try {
			comment = new Comment();
			comment.mId = jsonObject.getLong(TAG_ID);
			comment.mEntityId = jsonObject.getLong(TAG_ENTITY_ID);
			comment.mAuthorId = jsonObject.getLong(TAG_AUTHOR_ID);
			comment.mComment = jsonObject.getString(TAG_COMMENT);
			comment.mAuthor = Author.constructFromJSON(jsonObject.getJSONObject(TAG_AUTHOR));
			comment.mTimestamp = jsonObject.getString(TAG_TIMESTAMP);			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			comment = null;
			
		} catch (Exception e) {
			comment = null;
		}

		return comment;
	}

	
	public static ArrayList<Comment> constructFromDocument(JSONObject jsonDocument) {
		ArrayList<Comment> comments = new ArrayList<Comment>();		
		Comment comment = null;
		JSONArray jsonArray = null;
		
		try {
			jsonArray = jsonDocument.getJSONArray(TAG_ITEMS);
			
			// A bad record inside an object is skipped and the loop goes on. An element that is
			// not a JSON object throws from getJSONObject and stops the loop, so with items [good,
			// "x", good] the result holds one comment. A missing items key gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				comment = constructFromJSON(jsonArray.getJSONObject(i));
				
				if (comment != null) {
					comments.add(comment);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		return comments;
	}

	
	public long getId() {
		return mId;
	}


	public long getEntityId() {
		return mEntityId;
	}


	public long getAuthorId() {
		return mAuthorId;
	}


	public String getComment() {
		return mComment;
	}


	public Author getAuthor() {
		return mAuthor;
	}


	public String getTimestamp() {
		return mTimestamp;
	}



	
	//=========================================================================
	// Author object
	//=========================================================================	
	public static final class Author {
								
		private String mFirstName;
		private String mLastName;
		
		
		private Author() {}
		
		
		/**
		 * Throws instead of returning null, so the enclosing constructFromJSON discards the whole
		 * comment when either name is missing.
		 */
		public static Author constructFromJSON(JSONObject jsonObject) throws JSONException {
			Author author = new Author();
			
			author.mFirstName = jsonObject.getString(TAG_AUTHOR_FIRST_NAME);
			author.mLastName = jsonObject.getString(TAG_AUTHOR_LAST_NAME);		
			
			return author;					
		}


		public String getFirstName() {
			return mFirstName;
		}


		public String getLastName() {
			return mLastName;
		}
				
	} // Author

}
