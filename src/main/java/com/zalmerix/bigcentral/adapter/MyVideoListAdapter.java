/*
 * Shows MyVideo items in list_item_myvideo rows. Each row caches its MyVideoViewHolder in its tag
 * so reuse skips inflation. The row's look is left entirely to the holder, with no stripes added
 * here.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.viewholders.MyVideoViewHolder;

import java.util.ArrayList;

public class MyVideoListAdapter extends ObjectArrayAdapter<MyVideo> {

    public MyVideoListAdapter(Context context) {
        this(context, new ArrayList<MyVideo>());
    }
    
    public MyVideoListAdapter(Context context, ArrayList<MyVideo> items) {
        super(context, items);
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MyVideo item = getItem(position);
		MyVideoViewHolder viewHolder = null;
		// Inflates and attaches a holder only for a new row. Recycled rows reuse the tagged
		// holder.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_myvideo, null);
			viewHolder = new MyVideoViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyVideoViewHolder) view.getTag();
		}
		
		// The holder is given the position with the item.
		viewHolder.bindData(item, position);
		
		return view;
	}
}
