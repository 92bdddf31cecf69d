/*
 * Binds a plain string into one Category row: the constructor finds the label view and gives it
 * the default font, and bindData only replaces the label's text, so a reused row can be rebound
 * with any label.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    CategoryViewHolder.java
 * Purpose:     Holds view parameters for an Category ListView item
 */
public class CategoryViewHolder extends BaseViewHolder {
	private TextView mTextLabel;
	
	
	public CategoryViewHolder(View v, Context context) {
		// getElements has to run before setFonts, because setFonts styles the view that
		// getElements assigns.
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mTextLabel = (TextView) v.findViewById(R.id.category_label);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextLabel, context, fontPath, false);				
	}
		
	public void bindData(String label) {
		mTextLabel.setText(label);
	}
}
