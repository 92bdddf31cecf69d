/*
 * Holds the label, icon and count views of one drawer menu row. The constructor finds them and
 * applies the default font, bindData fills the label and icon from an item's resource ids, and
 * setCount shows or hides the count.
 */
package com.zalmerix.bigcentral.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.viewholders.BaseViewHolder;

public class DrawerMenuViewHolder extends BaseViewHolder 
{
	private TextView mTextLabel;
	private ImageView mImageIcon;
	private TextView mTextCount;
		
	public DrawerMenuViewHolder(View view, Context context)
	{
		// The lookup has to come first, because setFonts styles mTextLabel and mTextCount and
		// those are only assigned here.
		getElements(view);
		setFonts(context);
	}
	
	@Override
	protected void getElements(View view)
	{
		mTextLabel = (TextView) view.findViewById(R.id.menu_item_label);
		mImageIcon = (ImageView) view.findViewById(R.id.menu_item_icon);
		mTextCount = (TextView) view.findViewById(R.id.menu_item_count);
	}
	
	@Override
	protected void setFonts(Context context)
	{
		String font = context.getString(R.string.font_default);
		
		FontUtil.getInstance().setFont(mTextLabel, context, font, false);
		FontUtil.getInstance().setFont(mTextCount, context, font, false);
	}
	
	public TextView getLabel()
	{
		return mTextLabel;
	}	
		
	public void bindData(Context context, DrawerMenuItem item)
	{
		Resources resources = context.getResources();
		String label = resources.getString(item.getTitleResource());
		// The title text is shown upper-cased, using the default locale of String.toUpperCase().
		mTextLabel.setText(label.toUpperCase());
		mImageIcon.setImageResource(item.getIconResource());
	}
	
	public void setCount(int count)
	{
		// Zero or negative counts remove the view from the layout (GONE), so setCount(0) leaves no
		// gap, while setCount(3) shows "3".
		if (count > 0)
		{
			mTextCount.setText(String.valueOf(count));
			mTextCount.setVisibility(View.VISIBLE);
		}	
		else
		{
			mTextCount.setText("");
			mTextCount.setVisibility(View.GONE);
		}
	}
}
