/*
 * Fills a related-item row whose layout depends on the entity type string, and only "job" and
 * "coaching_video" are handled. Both types load a thumbnail over a placeholder and show the title
 * with a trailing colon and the short description. Jobs also show "department number - city" and
 * an application status label with an icon, while coaching videos hide those two views. The
 * constructor finds the views before it assigns the fonts.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Status;
import com.zalmerix.bigcentral.util.FontUtil;

public class RelatedEntityViewHolder extends BaseViewHolder {
	
	private ImageView mImageThumbnail;
	private TextView mTextTitle;

	private TextView mTextDescription;

	private TextView mTextLocation;

	private TextView mTextStatus;

	public RelatedEntityViewHolder(View viewRow, Context context) {
		super();
		getElements(viewRow);
		setFonts(context);
	}

	@Override
	protected void getElements(View viewRow) {
		mImageThumbnail = (ImageView) viewRow.findViewById(R.id.related_thumbnail);
		mTextTitle = (TextView) viewRow.findViewById(R.id.related_title);
		mTextDescription = (TextView) viewRow.findViewById(R.id.related_description);
		mTextLocation = (TextView) viewRow.findViewById(R.id.related_location);
		mTextStatus = (TextView) viewRow.findViewById(R.id.related_status);
	}

	@Override
	protected void setFonts(Context context) {
		// Title and location use the bold font, the description uses the default font, and the
		// status uses the title font.
		String BOLD_TYPEFACE = context.getString(R.string.font_bold);
		String CUSTOM_FONT = context.getString(R.string.font_default);
		String TITLE_FONT = context.getString(R.string.font_title);
		FontUtil.getInstance().setFont(mTextTitle, context, BOLD_TYPEFACE, false);
		FontUtil.getInstance().setFont(mTextLocation, context, BOLD_TYPEFACE, false);
		FontUtil.getInstance().setFont(mTextDescription, context, CUSTOM_FONT, false);
		FontUtil.getInstance().setFont(mTextStatus, context, TITLE_FONT, false);
	}

	public void bindData(Entity currentEntity, Context context) {
		// Any other type leaves the views exactly as they were last bound.
		if (currentEntity.getType().compareTo("job") == 0) {
			processJobEntity(context, currentEntity);
		} else if (currentEntity.getType().compareTo("coaching_video") == 0) {
			processCoachingEntity(currentEntity);
		}
	}

	private void processCoachingEntity(Entity currentEntity) {
		// The placeholder is set before the async load, so a reused row does not keep showing the
		// previous thumbnail while the new one loads.
		mImageThumbnail.setImageResource(R.drawable.placeholder_image);
		ImageLoader.getInstance().displayImage(currentEntity.getThumbnailUrl(), mImageThumbnail);
		// For example, the title "Designer" is shown as "Designer:".
		mTextTitle.setText(String.format("%s:", currentEntity.getTitle()));
		mTextDescription.setText(currentEntity.getShortDescription());
		// Hidden here and made visible again in processJobEntity, since the same holder can
		// alternate between the two types.
		mTextLocation.setVisibility(View.GONE);
		mTextStatus.setVisibility(View.GONE);
	}

	private void processJobEntity(Context context, Entity currentEntity) {
		mImageThumbnail.setImageResource(R.drawable.placeholder_image);
		ImageLoader.getInstance().displayImage(currentEntity.getThumbnailUrl(), mImageThumbnail);
		mTextTitle.setText(String.format("%s:", currentEntity.getTitle()));
		mTextDescription.setText(currentEntity.getShortDescription());
		// Joins the department's number and the city, for example "75 - Paris".
		mTextLocation.setText(String.format("%s - %s", currentEntity.getDepartment().getNo(), currentEntity.getCity()));
		Status jobStatus = currentEntity.getStatus();
		// These defaults mean that a null status, or a value the switch does not list, shows empty
		// text and no icon, which clears any label left from a previous bind.
		String jobStatusStr = "";
		Drawable statusDrawable = null;
		if (jobStatus != null) {
			switch (jobStatus.getStatus()) {
				case APPLIED:
					jobStatusStr = context.getResources().getString(R.string.application_submitted);
					statusDrawable = context.getResources().getDrawable(R.drawable.application_submitted);
					break;
				case REVIEWED:
					jobStatusStr = context.getResources().getString(R.string.application_feedback);
					statusDrawable = context.getResources().getDrawable(R.drawable.application_feedback);
					break;
				case SUCCESSFUL:
					jobStatusStr = context.getResources().getString(R.string.application_succesful);
					statusDrawable = context.getResources().getDrawable(R.drawable.application_succesful);
					break;
				case UNSUCCESSFUL:
					jobStatusStr = context.getResources().getString(R.string.application_unsuccessful);
					statusDrawable = context.getResources().getDrawable(R.drawable.application_unsuccessful);
					break;
				default:
					break;
			}
		}
		// Upper-casing the empty default still yields empty text.
		mTextStatus.setText(jobStatusStr.toUpperCase());
		// The status icon goes on the left only; passing null removes any earlier icon.
		mTextStatus.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
		mTextLocation.setVisibility(View.VISIBLE);
		mTextStatus.setVisibility(View.VISIBLE);
	}

}
