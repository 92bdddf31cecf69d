/*
 * Shows an FAQ group's name, upper-cased, in one list row. The constructor finds the label before
 * setting its default font, because setFonts uses the view that getElements assigns.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Faq;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    FaqViewHolder.java
 * Purpose:     Holds view parameters for an Faq ListView item
 */
public class FaqViewHolder extends BaseViewHolder {
	private TextView mTextLabel;
	
	
	public FaqViewHolder(View v, Context context) {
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
		
	public void bindData(Faq faq) {
		// toUpperCase uses the default locale, so a name of "Accounts" shows as "ACCOUNTS".
		mTextLabel.setText(faq.getName().toUpperCase());
	}
}
