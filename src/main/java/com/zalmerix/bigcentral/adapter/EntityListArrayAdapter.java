/*
 * Shows Entity items as rows. A generic EntityViewHolder typed for Entity is cached in each row's
 * tag and rebound on reuse.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.viewholders.EntityViewHolder;

import java.util.ArrayList;

public class EntityListArrayAdapter extends ObjectArrayAdapter<Entity> {
    public EntityListArrayAdapter(Context context) {
        this(context, new ArrayList<Entity>());
    }
    
    public EntityListArrayAdapter(Context context, ArrayList<Entity> items) {
        super(context, items);
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Entity item = getItem(position);
		EntityViewHolder<Entity> viewHolder = null;
		// Inflation and holder creation happen only for a new row. A recycled row returns its
		// holder from the tag.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_entity, null);
			viewHolder = new EntityViewHolder<Entity>(view, getContext());
			view.setTag(viewHolder);
		} else {
			// The cast is unchecked because of the generic type. It holds as long as only this
			// adapter puts holders into these rows' tags.
			viewHolder = (EntityViewHolder<Entity>) view.getTag();
		}
		
		// The holder gets the position and the row view itself, besides the item.
		viewHolder.bindData(item, position, view);

		return view;
	}
}
