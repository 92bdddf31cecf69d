/*
 * Shows related Entity items in striped list_item_related rows, reusing a RelatedEntityViewHolder
 * kept in each row's tag. Item ids come from each entity rather than from its index.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.viewholders.RelatedEntityViewHolder;

import java.util.ArrayList;

public class RelatedEntityListArrayAdapter extends ObjectArrayAdapter<Entity> {
	
    public RelatedEntityListArrayAdapter(Context context) {
        this(context, new ArrayList<Entity>());
    }
    
    public RelatedEntityListArrayAdapter(Context context, ArrayList<Entity> items) {
        super(context, items);
    }
    
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Entity item = getItem(position);
		RelatedEntityViewHolder viewHolder = null;
		// Only a new row is inflated and given a holder. Recycled rows use the holder in their
		// tag.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_related, null);
			viewHolder = new RelatedEntityViewHolder(view, getContext());
			view.setTag(viewHolder);
		} else {
			viewHolder = (RelatedEntityViewHolder) view.getTag();
		}
		
		// The holder is given the context along with the entity.
		viewHolder.bindData(item, getContext());
		
        // Even positions are dark and odd positions are light. This is set every time so reused
        // rows are restriped.
        if ((position % 2) == 0)
            view.setBackgroundResource(R.drawable.row_dark);
        else
            view.setBackgroundResource(R.drawable.row_light);
		
		return view;
	}
	
	/**
	 * Returns the entity's own id, so an entity with id 42 at position 0 reports 42, and its id
	 * follows it if the list is reordered. getItem throws for an index outside the list.
	 */
	@Override
	public long getItemId(int index) {
		Entity item = getItem(index);
		return item.getId();
	}
}
