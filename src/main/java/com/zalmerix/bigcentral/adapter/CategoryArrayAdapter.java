/*
 * Shows a list of plain strings as category rows. Rows are recycled through a CategoryViewHolder
 * stored in each row's tag, and the backgrounds alternate.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.viewholders.CategoryViewHolder;

import java.util.ArrayList;

public class CategoryArrayAdapter extends ObjectArrayAdapter<String> {

	public CategoryArrayAdapter(Context context) {
		this(context, new ArrayList<String>());
	}
	
	public CategoryArrayAdapter(Context context, ArrayList<String> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final String item = getItem(position);
		CategoryViewHolder viewHolder = null;
		// The holder is built only when a row is inflated. Afterwards it is read back from the
		// tag.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_category, null);
			viewHolder = new CategoryViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) view.getTag();
		}
		
		viewHolder.bindData(item);

		// Even positions are dark and odd positions are light. It is reapplied each time so a
		// recycled row does not keep the stripe of its earlier position.
		if ((position % 2) == 0)
			view.setBackgroundResource(R.drawable.row_dark);
		else
			view.setBackgroundResource(R.drawable.row_light);
		
		return view;
	}
}
