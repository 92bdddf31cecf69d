/*
 * Shows one job-filter option as an upper-cased title, an icon and a selected mark. bindData reads
 * the option's title and icon resources. It then sets the mark by comparing the option's value
 * with the preference saved for its filter kind. select and unselect only toggle the mark, so a
 * caller can change it without rebinding, and getFilter returns the kind stored by the last
 * bindData.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.JobsFilter;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Filename:    JobFilterViewHolder.java
 * Purpose:     Holds view parameters for an JobFilter ListView item
 */
public class JobFilterViewHolder extends BaseViewHolder {
	/**
	 * Holds the filter kind saved at bind time; it stays 0 until bindData first runs.
	 */
	private int mFilter;
	private TextView mTextLabel;
	private ImageView mImageIcon;	
	private ImageView mImageSelected;
	
	
	public JobFilterViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mTextLabel = (TextView) v.findViewById(R.id.job_filter_label);
		mImageIcon = (ImageView) v.findViewById(R.id.job_filter_icon);
		mImageSelected = (ImageView) v.findViewById(R.id.job_filter_selected);
	}
	
	protected void setFonts(Context context) {
		// These labels use the title font rather than the default font used by the other rows.
		String fontPath = context.getString(R.string.font_title);
		FontUtil.getInstance().setFont(mTextLabel, context, fontPath, false);				
	}
	
	public TextView getLabel() {
		return mTextLabel;
	}
		
	public void bindData(Context context, JobsFilter jobsFilter) {	
		// Store filter type
		mFilter = jobsFilter.getFilter();
		
		Resources rsc = context.getResources();
		
		// Get label
		String label = rsc.getString(jobsFilter.getTitleResource());
		mTextLabel.setText(label.toUpperCase());
		
		// Get image icon
		mImageIcon.setImageResource(jobsFilter.getIconResource());
		
		// Set selected based on filter, value of filter, and the preference value of the filter 	
		switch(jobsFilter.getFilter()) {		
		// The list filter is single choice: the saved string, or "ALL" when nothing is saved, must
		// equal this option's value exactly.
		case JobsFilter.FILTER_LIST:
			// Get preference and compare
			String prefList = SharedPreferencesUtil.getString(context, 
					"PrefList", "ALL");
			if(prefList.equals(jobsFilter.getValue()))
				select();
			else
				unselect();
			break;
		// Type is multi-choice: the option is marked if its value appears anywhere in the saved
		// list, so a saved list holding two types marks both of those rows.
		case JobsFilter.FILTER_TYPE:
			// Get preference and compare
			ArrayList<String> prefType = SharedPreferencesUtil.getStringArrayList(context,
					"PrefType");
			if(prefType.contains(jobsFilter.getValue()))
				select();
			else
				unselect();
			break;
		// Salary follows the same rule against the PrefSalary list. A filter kind that matches no
		// case leaves the mark as the reused row had it.
		case JobsFilter.FILTER_SALARY:
			// Get preference and compare
			ArrayList<String> prefSalary = SharedPreferencesUtil.getStringArrayList(context,
					"PrefSalary");
			if(prefSalary.contains(jobsFilter.getValue()))
				select();
			else
				unselect();
			break;
		}
	}	
	
	public void select() {
		mImageSelected.setVisibility(ImageView.VISIBLE);
	}
	
	public void unselect() {
		mImageSelected.setVisibility(ImageView.GONE);
	}
	
	public int getFilter() {
		return mFilter;
	}
}
