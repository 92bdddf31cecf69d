/*
 * Shows Comment items as rows. Each row is recycled through a CommentViewHolder kept in its tag.
 * Unlike the striped lists, these rows get no alternating background.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Comment;
import com.zalmerix.bigcentral.viewholders.CommentViewHolder;

import java.util.ArrayList;

public class CommentsListArrayAdapter extends ObjectArrayAdapter<Comment> {

    public CommentsListArrayAdapter(Context context) {
        this(context, new ArrayList<Comment>());
    }
    
    public CommentsListArrayAdapter(Context context, ArrayList<Comment> items) {
        super(context, items);
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Comment item = getItem(position);
		CommentViewHolder viewHolder = null;
		// The row is inflated only when there is no recycled view. The holder in the tag is what
		// the else branch casts back.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_comment, null);
			viewHolder = new CommentViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) view.getTag();
		}
		
		// The holder receives the context along with the comment to fill the row.
		viewHolder.bindData(item, getContext());

		return view;
	}
}
