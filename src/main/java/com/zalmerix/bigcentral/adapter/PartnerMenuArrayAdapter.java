/*
 * Shows Partner items in list_item_partner rows. A PartnerViewHolder is cached in each row's tag
 * and reused on recycling, and row backgrounds alternate by position.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Partner;
import com.zalmerix.bigcentral.viewholders.PartnerViewHolder;

import java.util.ArrayList;

	public class PartnerMenuArrayAdapter extends ObjectArrayAdapter<Partner> {
	    public PartnerMenuArrayAdapter(Context context) {
	        this(context, new ArrayList<Partner>());
	    }
	    
	    public PartnerMenuArrayAdapter(Context context, ArrayList<Partner> items) {
	        super(context, items);
	    }
	    
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Partner item = getItem(position);
			PartnerViewHolder viewHolder = null;
			// Holder creation happens once per inflated row. Later binds read it back through
			// getTag.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_partner, null);
				viewHolder = new PartnerViewHolder(view, getContext());
				view.setTag(viewHolder);
			} else {
				viewHolder = (PartnerViewHolder) view.getTag();
			}
			
			viewHolder.bindData(item);

	        // The stripe is reapplied on every bind because recycled views keep their previous
	        // background. Position 2 gives row_dark and position 7 gives row_light.
	        if ((position % 2) == 0)
	            view.setBackgroundResource(R.drawable.row_dark);
	        else
	            view.setBackgroundResource(R.drawable.row_light);
			
			return view;
		}
	}
