/*
 * Shows FaqItem entries. It inflates the same list_item_faq layout as the Faq list but binds
 * through a FaqItemViewHolder. Each holder is cached in its row's tag, and rows alternate
 * backgrounds.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.FaqItem;
import com.zalmerix.bigcentral.viewholders.FaqItemViewHolder;

import java.util.ArrayList;

	public class FaqItemsArrayAdapter extends ObjectArrayAdapter<FaqItem> {
	    public FaqItemsArrayAdapter(Context context) {
	        this(context, new ArrayList<FaqItem>());
	    }
	    
	    public FaqItemsArrayAdapter(Context context, ArrayList<FaqItem> items) {
	        super(context, items);
	    }
	    
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final FaqItem item = getItem(position);
			FaqItemViewHolder viewHolder = null;
			// A fresh row is inflated and gets its holder only when no recycled view is supplied.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_faq, null);
				viewHolder = new FaqItemViewHolder(view, getContext());
				view.setTag(viewHolder);
			} else {
				viewHolder = (FaqItemViewHolder) view.getTag();
			}
			
			viewHolder.bindData(item);

	        // Even positions are dark and odd positions are light. Resetting on every bind stops a
	        // reused row from showing its earlier stripe.
	        if ((position % 2) == 0)
	            view.setBackgroundResource(R.drawable.row_dark);
	        else
	            view.setBackgroundResource(R.drawable.row_light);
			
			return view;
		}
	}
