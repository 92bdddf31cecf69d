/*
 * Fills one dashboard grid cell from an Entity: a thumbnail loaded by URL, an upper-cased title on
 * a coloured band and an optional corner ribbon. Jobs get a pink band, a pink ribbon and their
 * city and department number under the title. Every other type gets purple and the title alone.
 * Each bind sets the image, text, colours and ribbon visibility, so a recycled cell keeps nothing
 * from its earlier item.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    DashboardViewHolder.java
 * Purpose:     Holds view parameters for an Dashboard GridView item
 */
public class DashboardViewHolder extends BaseViewHolder {
	private TextView mTextTitle;	
	private ImageView mImageThumbnail;
	private ImageView mImageRibbon;
	
	public DashboardViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {		
		mImageThumbnail = (ImageView) v.findViewById(R.id.dashboard_image);
		mTextTitle = (TextView) v.findViewById(R.id.dashboard_title);
		mImageRibbon = (ImageView) v.findViewById(R.id.dashboard_ribbon);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextTitle, context, fontPath, false);					
	}
			
	public void bindData(Entity item, int position, Context context) {		
		// The placeholder goes in before the load starts, so a recycled cell does not show the
		// earlier item's picture while the new one arrives.
		mImageThumbnail.setImageResource(R.drawable.placeholder_image);
		ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), mImageThumbnail);
		
		mTextTitle.setTextColor(context.getResources().getColor(R.color.white));
		// compareTo returns zero only for an exact, case-sensitive match, so a type of "Job" takes
		// the purple branch. A job titled "Chef" in Paris with department number 75 reads "CHEF",
		// then "PARIS, 75" on a second line.
		if(item.getType().compareTo("job") == 0) {
			mTextTitle.setText(String.format("%s\n%s, %s", 
						item.getTitle().toUpperCase(),
						item.getCity().toUpperCase(),
						item.getDepartment().getNo()));
			mTextTitle.setBackgroundColor(context.getResources().getColor(R.color.dashboard_pink));
			
			// Set ribbon, if necessary
			if(item.isPremium()) {
				// Premium jobs show the pink medium ribbon; otherwise GONE hides it, so a reused
				// cell drops an earlier item's ribbon.
				mImageRibbon.setImageResource(R.drawable.ribbon_pink_medium);
				mImageRibbon.setVisibility(ImageView.VISIBLE);
			}
			else 
				mImageRibbon.setVisibility(ImageView.GONE);
		}
		else {
			mTextTitle.setText(item.getTitle().toUpperCase());
			mTextTitle.setBackgroundColor(context.getResources().getColor(R.color.dashboard_purple));
			
			// Set ribbon, if necessary
			if(item.isPremium()) {
				mImageRibbon.setImageResource(R.drawable.ribbon_purple_medium);
				mImageRibbon.setVisibility(ImageView.VISIBLE);
			}
			else
				mImageRibbon.setVisibility(ImageView.GONE);
		}
	}
}
