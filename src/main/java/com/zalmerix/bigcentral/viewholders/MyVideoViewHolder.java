package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Filename:    MyVideoViewHolder.java
 * Purpose:     Holds view parameters for an MyVideo ListView item
 */
public class MyVideoViewHolder extends SlideDismissViewHolder {
	private TextView mTextTitle;	
	private ImageView mImageThumbnail;			
	
	
	/**
	 * getElements fills the inherited mLayoutRowSlide and mTextClear fields. setFonts here styles
	 * only the title, not mTextClear.
	 */
	public MyVideoViewHolder(View v, Context context) {
		super(v, context);
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {
		mLayoutRowSlide = (ViewGroup) v.findViewById(R.id.myvideo_row_slide);				
		mTextClear = (TextView) v.findViewById(R.id.myvideo_clear);
		mImageThumbnail = (ImageView) v.findViewById(R.id.myvideo_thumbnail);
		mTextTitle = (TextView) v.findViewById(R.id.myvideo_title);
	}
	
	protected void setFonts(Context context) {
		String fontPath = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextTitle, context, fontPath, false);					
	}
	
	public void bindData(MyVideo item, int position) {		
		resetDrag();		
				
		// A null URL shows the no-thumbnail image, starts no load and cancels the load a reused row
		// may still have pending. The placeholder comes first, so a reused row hides the old
		// picture while loading.
		if(item.getThumbnailUrl() != null) {
			mImageThumbnail.setImageResource(R.drawable.placeholder_image);
			ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), mImageThumbnail);
		}
		else {
			ImageLoader.getInstance().cancelDisplayTask(mImageThumbnail);
			mImageThumbnail.setImageResource(R.drawable.myvideo_no_thumb);
		}
				
		
		mTextTitle.setText(item.getTitle());			
						
		// Only the slide layer is striped: even positions dark, odd positions light, so position 0
		// is dark and 1 light.
		if(position%2 == 0)
			mLayoutRowSlide.setBackgroundResource(R.drawable.row_dark);
		else
			mLayoutRowSlide.setBackgroundResource(R.drawable.row_light);		
	}
}
