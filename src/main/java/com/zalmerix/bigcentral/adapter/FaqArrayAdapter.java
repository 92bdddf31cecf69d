/*
 * Shows Faq items in list_item_faq rows. A FaqViewHolder is cached in each row's tag so recycled
 * rows skip inflation. Rows alternate dark and light by position.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Faq;
import com.zalmerix.bigcentral.viewholders.FaqViewHolder;

import java.util.ArrayList;

public class FaqArrayAdapter extends ObjectArrayAdapter<Faq> {
    public FaqArrayAdapter(Context context) {
        this(context, new ArrayList<Faq>());
    }
    
    public FaqArrayAdapter(Context context, ArrayList<Faq> items) {
        super(context, items);
    }
    
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Faq item = getItem(position);
		FaqViewHolder viewHolder = null;
		// Only a missing view triggers inflation and a new holder. Otherwise the tagged holder is
		// reused.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_faq, null);
			viewHolder = new FaqViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (FaqViewHolder) view.getTag();
		}
		
		viewHolder.bindData(item);

        // The stripe is reassigned every time because recycled rows keep the last background.
        // Position 0 is dark and position 1 is light.
        if ((position % 2) == 0)
            view.setBackgroundResource(R.drawable.row_dark);
        else
            view.setBackgroundResource(R.drawable.row_light);
		
		return view;
	}
}
