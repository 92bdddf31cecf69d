package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;

/**
 * Filename:    BaseViewHolder.java
 * Purpose:     Base view holder
 */
public abstract class BaseViewHolder {
	/**
	 * Subclass constructors call getElements before setFonts, since fonts apply to those views.
	 */
	protected abstract void getElements(View v);
	protected abstract void setFonts(Context context);
}
