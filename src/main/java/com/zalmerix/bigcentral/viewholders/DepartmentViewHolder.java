package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    DepartmentViewHolder.java
 * Purpose:     Holds view parameters for an Department CustomFragment item
 */
public class DepartmentViewHolder {
	private TextView mTextName;	
	private CheckBox mCheckboxSelected;
	
	/**
	 * This holder does not extend BaseViewHolder, but it still looks up its views before styling
	 * them.
	 */
	public DepartmentViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	private void setFonts(Context context) {
		String fontPathDefault = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextName, context, fontPathDefault, false);
	}
	
	private void getElements(View v) {
		mTextName = (TextView) v.findViewById(R.id.department_name);
		mCheckboxSelected = (CheckBox) v.findViewById(R.id.department_selected);		
	}
	
	public TextView getName() {
		return mTextName;
	}
	
	public CheckBox getCheckbox() {
		return mCheckboxSelected;
	}
	
	public void bindData(Department item, int position) {
		mTextName.setText(item.getDisplay());
		// The position is stored as the checkbox tag so code holding only the checkbox can recover
		// it. It is set before setChecked, so a change listener fired by setChecked already sees
		// the new position.
		mCheckboxSelected.setTag(position);
		mCheckboxSelected.setChecked(item.isChecked());
	}
}
