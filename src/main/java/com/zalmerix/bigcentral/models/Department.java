/*
 * Turns department JSON into Department objects that carry a checked flag and can travel through
 * an Android Parcel. constructFromJSON needs no, value and name, and constructFromDocument applies
 * it to the array under a key the caller chooses. writeToParcel and the Parcel constructor must
 * keep the same field order: the three strings, then the checked flag as an int.
 */
package com.zalmerix.bigcentral.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Department extends CheckableData implements Parcelable {

	private static final String TAG = Department.class.getSimpleName();

	private static final String TAG_NO = "no";
	private static final String TAG_VALUE = "value";							
	private static final String TAG_NAME = "name";
	
	public static final String TAG_ITEMS = "items";
	
	private String mNo;
	private String mValue;
	private String mName;	
	
	private Department() {}
	
	
	/**
	 * A null object returns null without logging, which lets callers pass optJSONObject results
	 * directly; a missing key logs and also returns null.
	 */
	public static Department constructFromJSON(JSONObject jsonObject) {
		Department department = null;
		
		if (jsonObject != null) {
			try {
				department = new Department();
				department.mNo = jsonObject.getString(TAG_NO);
				department.mValue = jsonObject.getString(TAG_VALUE);
				department.mName = jsonObject.getString(TAG_NAME);

			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				department = null;			
			}
		}
		return department;
	}

	
	/**
	 * Unlike the other models, the array key is a parameter, for example TAG_ITEMS. A non-object
	 * element ends the loop early, leaving only the departments read so far.
	 */
	public static ArrayList<Department> constructFromDocument(JSONObject jsonDocument, String identifier) {
		ArrayList<Department> departments = new ArrayList<Department>();		
		Department department = null;
		JSONArray jsonArrayDepartments = null;
		
		try {
			jsonArrayDepartments = jsonDocument.getJSONArray(identifier);
			
			for (int i = 0; i < jsonArrayDepartments.length(); i++) {			
				department = constructFromJSON(jsonArrayDepartments.getJSONObject(i));
				
				if (department != null) {
					departments.add(department);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return departments;
	}
			
	
	public String getNo() {
		return mNo;
	}	
	
	
	public String getValue() {
		return mValue;		
	}

	/**
	 * Joins number and value with a dash, e.g. no "12" and value "Sales" give "12 - Sales".
	 */
	public String getDisplay() {
		return String.format("%s - %s", mNo, mValue);		
	}
	
	
	public String getName() {
		return mName;
	}

	
	//=========================================================================
	// implementation of a Parcelable
	//=========================================================================
	@Override
	public int describeContents() {
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mNo);
		dest.writeString(mValue);
		dest.writeString(mName);
		dest.writeInt(isChecked() ? 1 : 0);
	}
	
	
	public Department(Parcel parcel) {
		mNo = parcel.readString();
		mValue = parcel.readString();
		mName = parcel.readString();
		// The listener list is created by the implicit super() call, so this setChecked notifies
		// nobody. Only a stored 1 restores a checked state.
		setChecked(parcel.readInt() == 1);
	}
	
	
	/**
	 * Parcelable creator
	 */
	public static final Parcelable.Creator<Department> CREATOR = 
	new Parcelable.Creator<Department>() {
		@Override
		public Department createFromParcel(Parcel p) {
			return new Department(p);
		}
		@Override
		public Department[] newArray(int s) {
			return new Department[s];
		}
	};
	
}
