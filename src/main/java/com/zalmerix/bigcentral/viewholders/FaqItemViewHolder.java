/*
 * Shows an FAQ entry's title, unchanged, in one list row: the constructor finds the label and then
 * gives it the default font. It looks up the same faq_label id as FaqViewHolder, but keeps the
 * title's case.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.FaqItem;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    FaqItemViewHolder.java
 * Purpose:     Holds view parameters for an FaqItem ListView item
 */
public class FaqItemViewHolder extends BaseViewHolder {
	private TextView mTextLabel;
	
	
	public FaqItemViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mTextLabel = (TextView) v.findViewById(R.id.faq_label);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextLabel, context, fontPath, false);				
	}
		
	public void bindData(FaqItem faq) {
		mTextLabel.setText(faq.getTitle());
	}
}
