package com.zalmerix.bigcentral.drawer;

/**
 * Holds drawable and string resource ids. The title id also identifies the item on click.
 */
public class DrawerMenuItem {

	private int mIconRes;
	private int mTitleRes;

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

}
