/*
 * Shows a menu entry's title, upper-cased, in one list row. The label gets the default font once,
 * in the constructor, after getElements has found it.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Menu;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    MenuViewHolder.java
 * Purpose:     Holds view parameters for an Menu ListView item
 */
public class MenuViewHolder extends BaseViewHolder {
	private TextView mTextLabel;
	
	
	public MenuViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mTextLabel = (TextView) v.findViewById(R.id.menu_label);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextLabel, context, fontPath, false);				
	}
	
	/**
	 * bindData writes its text through this getter, so the caller and the binding act on the same
	 * view.
	 */
	public TextView getLabel() {
		return mTextLabel;
	}
	
	public void bindData(Menu menu) {
		getLabel().setText(menu.getTitle().toUpperCase());
	}
}
