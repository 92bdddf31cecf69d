package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    ApplicationVideoViewHolder.java
 * Purpose:     Holds view parameters for an ApplicationVideo ListView item
 */
public class ApplicationVideoViewHolder extends BaseViewHolder {
	private ImageView mImageThumbnail;
	private TextView mTextTitle;
	
	
	/**
	 * getElements must run before setFonts, because setFonts styles mTextTitle, which stays null
	 * until getElements looks it up.
	 */
	public ApplicationVideoViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mImageThumbnail = (ImageView) v.findViewById(R.id.applicationvideo_thumbnail);
		mTextTitle = (TextView) v.findViewById(R.id.applicationvideo_title);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextTitle, context, fontPath, false);				
	}
	
	public void bindData(MyVideo item) {			
		// A null URL shows the no-thumbnail image, starts no load and cancels the load a reused row
		// may still have pending. Otherwise the placeholder is set first, so a reused row does not
		// show the previous item's picture while this one loads.
		if(item.getThumbnailUrl() != null) {
			mImageThumbnail.setImageResource(R.drawable.placeholder_image);
			ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), mImageThumbnail);
		}
		else {
			ImageLoader.getInstance().cancelDisplayTask(mImageThumbnail);
			mImageThumbnail.setImageResource(R.drawable.myvideo_no_thumb);
		}
				
		
		mTextTitle.setText(item.getTitle());				
	}
}
