/*
 * A plain value object whose fields are set once in the constructor and read through getters.
 * Nothing in it checks that filter is one of the FILTER_ constants 1 to 3.
 */
package com.zalmerix.bigcentral.models;

public class JobsFilter {

	public static final int FILTER_LIST = 1;
	public static final int FILTER_TYPE = 2;
	public static final int FILTER_SALARY = 3;
	
	private int mId;
	private String mValue;
	private int mIconRes;
	private int mTitleRes;
	private int mFilter;
	
	
	public JobsFilter(int id, String value, int filter, int iconRes, int titleRes) {
		this.mId = id;
		this.mValue = value;
		this.mFilter = filter;
		this.mIconRes = iconRes;
		this.mTitleRes = titleRes;
	}


	public int getIconResource() {
		return mIconRes;
	}


	public int getTitleResource() {
		return mTitleRes;
	}


	public int getFilter() {
		return mFilter;
	}
	

	public String getValue() {
		return mValue;
	}


	public int getId() {
		return mId;
	}
	
}
