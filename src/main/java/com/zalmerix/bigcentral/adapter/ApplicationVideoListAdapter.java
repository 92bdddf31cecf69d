/*
 * Shows a list of MyVideo items, one row each. The items are held by ObjectArrayAdapter. getView
 * reuses a recycled row and the ApplicationVideoViewHolder kept in its tag, binds the item, and
 * alternates the row background.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.viewholders.ApplicationVideoViewHolder;

import java.util.ArrayList;

public class ApplicationVideoListAdapter extends ObjectArrayAdapter<MyVideo> {

	public ApplicationVideoListAdapter(Context context) {
		this(context, new ArrayList<MyVideo>());
	}
	
	public ApplicationVideoListAdapter(Context context, ArrayList<MyVideo> items) {
		super(context, items);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MyVideo item = getItem(position);
		ApplicationVideoViewHolder viewHolder = null;
		// A new row needs inflating and a holder made once. A recycled row already carries its
		// holder in its tag.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_applicationvideo, null);
			viewHolder = new ApplicationVideoViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (ApplicationVideoViewHolder) view.getTag();
		}
		
		viewHolder.bindData(item);

		// The background is set on every call because a recycled row keeps its old one. Positions
		// 0, 2 and 4 get row_dark; positions 1, 3 and 5 get row_light.
		if ((position % 2) == 0)
			view.setBackgroundResource(R.drawable.row_dark);
		else
			view.setBackgroundResource(R.drawable.row_light);
		
		return view;
	}
}
