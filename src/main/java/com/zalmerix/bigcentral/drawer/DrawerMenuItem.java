package com.zalmerix.bigcentral.drawer;

/**
 * Holds drawable and string resource ids, and the count that the row's badge shows. The title id
 * also identifies the item on click.
 */
public class DrawerMenuItem {

	private int mIconRes;
	private int mTitleRes;
	private int mCount;

	public DrawerMenuItem(int icon, int title) {
		mIconRes = icon;
		mTitleRes = title;
	}

	public int getIconResource() {
		return mIconRes;
	}

	public int getTitleResource() {
		return mTitleRes;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

}
