/*
 * Shows one comment as the author's first name, the body and a time-ago label. The constructor
 * finds the three text views, then sets the author in the bold font and the other two in the
 * default font. bindData fills all three, and the getters hand out the same views to callers.
 */
package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Comment;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.TimeAgo;

import java.util.Date;

/**
 * Filename:    CommentViewHolder.java
 * Purpose:     Holds view parameters for an Comment CustomFragment item
 */
public class CommentViewHolder extends BaseViewHolder {
	private TextView mTextUser;	
	private TextView mTextBody;
	private TextView mTextTimestamp;
	
	public CommentViewHolder(View v, Context context) {
		getElements(v);
		setFonts(context);
	}	
	
	protected void getElements(View v) {		
		mTextUser = (TextView) v.findViewById(R.id.username);
		mTextBody = (TextView) v.findViewById(R.id.comment);
		mTextTimestamp = (TextView) v.findViewById(R.id.timestamp);
	}
	
	protected void setFonts(Context context) {
		String fontPathBold = context.getString(R.string.font_bold);
		String fontPathDefault = context.getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextUser, context, fontPathBold, false);	
		FontUtil.getInstance().setFont(mTextBody, context, fontPathDefault, false);	
		FontUtil.getInstance().setFont(mTextTimestamp, context, fontPathDefault, false);						
	}
	
	public TextView getUser() {
		return mTextUser;
	}
	
	public TextView getBody() {
		return mTextBody;
	}
	
	public TextView getTimestamp() {
		return mTextTimestamp;
	}
	
	public void bindData(Comment item, Context context) {
		// Only the author's first name is shown, and getAuthor must return an object here or this
		// line throws.
		mTextUser.setText(item.getAuthor().getFirstName());
		mTextBody.setText(item.getComment());
		
		// The pattern expects a date, a literal T, then hours, minutes and whole seconds, with no
		// zone or fraction. The parsed Date goes to TimeAgo, whose result becomes the label.
		Date current = DatesTimesUtil.getDate(item.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ss");
		mTextTimestamp.setText(TimeAgo.getInstance(context).timeAgo(current));
	}
}
