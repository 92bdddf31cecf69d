/*
 * Shows Menu items using the list_item_menu layout. Each row's MenuViewHolder is kept in the row's
 * tag so a recycled row skips inflation. Rows alternate dark and light backgrounds by position.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Menu;
import com.zalmerix.bigcentral.viewholders.MenuViewHolder;

import java.util.ArrayList;

	public class CoachingArrayAdapter extends ObjectArrayAdapter<Menu> {
	    public CoachingArrayAdapter(Context context) {
	        this(context, new ArrayList<Menu>());
	    }
	    
	    public CoachingArrayAdapter(Context context, ArrayList<Menu> items) {
	        super(context, items);
	    }
	    
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Menu item = getItem(position);
			MenuViewHolder viewHolder = null;
			// When view is null, nothing can be recycled. The row is inflated and its holder is
			// attached for later reuse.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu, null);
				viewHolder = new MenuViewHolder(view, getContext());
				view.setTag(viewHolder);
			} else {
				viewHolder = (MenuViewHolder) view.getTag();
			}
			
			viewHolder.bindData(item);

	        // For example, position 3 gives 3 % 2 = 1 and so row_light. Setting it on every bind
	        // keeps recycled rows striped correctly.
	        if ((position % 2) == 0)
	            view.setBackgroundResource(R.drawable.row_dark);
	        else
	            view.setBackgroundResource(R.drawable.row_light);
			
			return view;
		}
	}
