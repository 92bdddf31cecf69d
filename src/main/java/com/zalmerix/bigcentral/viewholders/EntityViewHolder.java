/*
 * Binds one Entity into a swipe-to-dismiss list row whose views serve two layouts. A job row shows
 * location, salary, contract and application status, while a coaching-video row shows a short
 * description. bindData picks the layout from the entity's type. It then sets a dark or light
 * background by row parity, and a premium background and a pink or purple ribbon by type and
 * premium flag. The slide layer and clear label it looks up are fields of SlideDismissViewHolder,
 * and the class implements the dismiss listener's OnDismissDrag interface.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Status;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.views.SwipeDismissListViewTouchListener;

/**
 * Filename:    EntityViewHolder.java
 * Purpose:     Holds view parameters for an Entity ListView item
 */
public class EntityViewHolder <T extends Entity> extends SlideDismissViewHolder implements SwipeDismissListViewTouchListener.OnDismissDrag {
	public TextView mTextTitle;
	public TextView mTextLocation;
	public ImageView mImageThumbnail;
	public TextView mTextStatus;
	public TextView mTextDescription;
	public ViewGroup mLayoutRow;
	private TextView mTextJobSalary;
	private TextView mTextJobContract;
	public ImageView mImageRibbon;
	
	
	/**
	 * The superclass constructor runs first; getElements then assigns every view and must come
	 * before setFonts, which uses them.
	 */
	public EntityViewHolder(View v, Context context) {
		super(v, context);
		getElements(v);
		setFonts(context);
	}	
	
	@Override
	protected void getElements(View v) {
		// mLayoutRowSlide and mTextClear are inherited fields, set here from this row layout's own
		// ids.
		mLayoutRowSlide = (ViewGroup) v.findViewById(R.id.item_entity_row_slide);
		mLayoutRow = (ViewGroup) v.findViewById(R.id.item_entity_row);
		mImageThumbnail = (ImageView) v.findViewById(R.id.item_entity_thumbnail);
		mTextClear = (TextView) v.findViewById(R.id.item_entity_clear);
		mTextTitle = (TextView) v.findViewById(R.id.item_entity_title);
		mTextJobSalary = (TextView) v.findViewById(R.id.item_entity_job_salary);
		mTextJobContract = (TextView) v.findViewById(R.id.item_entity_job_contract);
		mTextDescription = (TextView) v.findViewById(R.id.item_entity_description);
		mTextLocation = (TextView) v.findViewById(R.id.item_entity_location);		
		mTextStatus = (TextView) v.findViewById(R.id.item_entity_status);
		mImageRibbon = (ImageView) v.findViewById(R.id.item_entity_ribbon);
	}
	
	@Override
	protected void setFonts(Context context) {
		String fontPathBold = context.getString(R.string.font_bold);
		String fontPathDefault = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextClear, context, fontPathBold, false);
		FontUtil.getInstance().setFont(mTextTitle, context, fontPathBold, false);		
		FontUtil.getInstance().setFont(mTextLocation, context, fontPathBold, false);
		FontUtil.getInstance().setFont(mTextDescription, context, fontPathDefault, false);
		FontUtil.getInstance().setFont(mTextStatus, context, fontPathBold, false);
		FontUtil.getInstance().setFont(mTextJobContract, context, fontPathBold, false);
		FontUtil.getInstance().setFont(mTextJobSalary, context, fontPathDefault, false);
	}
	
	/**
	 * v is the row's root view: it receives the parity background and supplies the Context for the
	 * job path. Even positions take the dark drawables and odd ones the light; for example,
	 * position 3 gives 3 % 2 = 1 and a light row.
	 */
	public void bindData(T item, int position, View v) {				
		resetDrag();		
		
		// Support for 2 types of entity items; Job and Coaching Tip
		boolean isJob = false;
		
		// Types match exactly and case-sensitively. A type that is neither job nor coaching_video
		// binds no text or visibility, so those views keep what the row last showed. isJob then
		// stays false, so any premium styling below is purple.
		if(item.getType().compareTo("job") == 0) {
			isJob = true;
			processJobEntity(item, v);
		}
		else if(item.getType().compareTo("coaching_video") == 0)
			processCoachingEntity(item);
		
		// Apply styling for row (depending on if there's a premium item, and whether it's
		// a coaching tip or a job)
		if(position%2 == 0) {
			// Resource id 0 clears the inner row background, so only premium items carry a premium
			// drawable and a recycled row loses an earlier one.
			if(item.isPremium()) {
				if(isJob)
					mLayoutRow.setBackgroundResource(R.drawable.row_dark_premium_pink);
				else
					mLayoutRow.setBackgroundResource(R.drawable.row_dark_premium_purple);
			}
			else
				mLayoutRow.setBackgroundResource(0);
			// The slide layer and the root view get the same plain parity drawable whether or not
			// the item is premium.
			mLayoutRowSlide.setBackgroundResource(R.drawable.row_dark);
			v.setBackgroundResource(R.drawable.row_dark);
		} 
		else {
			if(item.isPremium()) {
				if(isJob)
					mLayoutRow.setBackgroundResource(R.drawable.row_light_premium_pink);
				else
					mLayoutRow.setBackgroundResource(R.drawable.row_light_premium_purple);
			}
			else
				mLayoutRow.setBackgroundResource(0);
			mLayoutRowSlide.setBackgroundResource(R.drawable.row_light);
			v.setBackgroundResource(R.drawable.row_light);
		}
		
		// If premium, add the ribbon image and make it visible
		if(isJob) {
			// Premium ribbons use the borderless variants; non-premium rows hide the ribbon with
			// GONE, so a recycled row drops it.
			if(item.isPremium()) {										
				mImageRibbon.setImageResource(R.drawable.ribbon_pink_medium_borderless);				
				mImageRibbon.setVisibility(ImageView.VISIBLE);
			}
			else 
				mImageRibbon.setVisibility(ImageView.GONE);
		}
		else {
			if(item.isPremium()) {	
				mImageRibbon.setImageResource(R.drawable.ribbon_purple_medium_borderless);				
				mImageRibbon.setVisibility(ImageView.VISIBLE);
			}
			else
				mImageRibbon.setVisibility(ImageView.GONE);
		}
	}
	
	/**
	 * Coaching rows show the thumbnail, the title with a trailing colon and the short description,
	 * and hide the four job-only views.
	 */
	private void processCoachingEntity(Entity item) {
		// The placeholder is set before the load is queued, so the earlier item's image never
		// shows on a recycled row.
		mImageThumbnail.setImageResource(R.drawable.placeholder_image);
		ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), mImageThumbnail);
		mTextTitle.setText(String.format("%s:", item.getTitle()));
		mTextDescription.setText(item.getShortDescription());
		mTextDescription.setVisibility(TextView.VISIBLE);
		
		mTextLocation.setVisibility(TextView.GONE);
		mTextStatus.setVisibility(TextView.GONE);
		mTextJobSalary.setVisibility(TextView.GONE);
		mTextJobContract.setVisibility(TextView.GONE);
	}
	
	/**
	 * The Context comes from the row's root view, and the status strings and drawables are
	 * resolved through its resources.
	 */
	private void processJobEntity(Entity item, View v) {
		Context context = v.getContext();
		Resources rsc = context.getResources();
		
		mImageThumbnail.setImageResource(R.drawable.placeholder_image);
		ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), mImageThumbnail);
		mTextTitle.setText(String.format("%s:", item.getTitle()));
		// The department number and city are joined by a dash; for example, number 75 and city
		// Lyon give "75 - Lyon".
		mTextLocation.setText(String.format("%s - %s", item.getDepartment().getNo(), item.getCity()));
		mTextJobSalary.setText(item.getSalary());
		mTextJobContract.setText(item.getContractType());
		
		// With no status, or a status outside the four cases, the text stays empty and the icon
		// null. Setting both still clears any status text and left icon a recycled row had.
		Status status = item.getStatus();
		String statusText = "";						
		Drawable statusIcon = null;
		
		if(status != null) {
			switch(status.getStatus()) {
			case APPLIED:
				statusText = rsc.getString(R.string.application_submitted);						
				statusIcon = rsc.getDrawable(R.drawable.application_submitted);											
				break;
			case REVIEWED:
				statusText = rsc.getString(R.string.application_feedback);						
				statusIcon = rsc.getDrawable(R.drawable.application_feedback);
				break;
			case SUCCESSFUL:
				statusText = rsc.getString(R.string.application_succesful);	
				statusIcon = rsc.getDrawable(R.drawable.application_succesful);
				break;
			case UNSUCCESSFUL:
				statusText = rsc.getString(R.string.application_unsuccessful);
				statusIcon = rsc.getDrawable(R.drawable.application_unsuccessful);
				break;
			default:
				break;						
			}		
		}
		
		// Upper-casing the empty default gives an empty label, so a row without a status shows no
		// text.
		mTextStatus.setText(statusText.toUpperCase());
		mTextStatus.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);
		
		// All five visibilities are set on every job bind, mirroring processCoachingEntity, so a
		// row that switches between job and coaching shows the right set of views.
		mTextLocation.setVisibility(TextView.VISIBLE);
		mTextStatus.setVisibility(TextView.VISIBLE);
		mTextJobSalary.setVisibility(TextView.VISIBLE);
		mTextJobContract.setVisibility(TextView.VISIBLE);
		mTextDescription.setVisibility(TextView.GONE);
	}
}
