/*
 * Shows News items in list_item_news rows. A NewsViewHolder is cached in each row's tag and
 * rebound when a row is recycled.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.News;
import com.zalmerix.bigcentral.viewholders.NewsViewHolder;

import java.util.ArrayList;

public class NewsListArrayAdapter<T extends News> extends ObjectArrayAdapter<News> {

    public NewsListArrayAdapter(Context context) {
        this(context, new ArrayList<News>());
    }
    
    public NewsListArrayAdapter(Context context, ArrayList<News> items) {
        super(context, items);
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final News item = getItem(position);
		NewsViewHolder viewHolder = null;
		// A null view means no recycled row exists, so one is inflated and its holder is attached
		// for reuse.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, null);
			viewHolder = new NewsViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (NewsViewHolder) view.getTag();
		}
		
		// Binding takes the context first, then the item and its position. No background striping
		// is applied here.
		viewHolder.bindData(getContext(), item, position);
		
		return view;
	}
}
