/*
 * Shows Entity items as dashboard rows with padding read from a dimension resource. The rows reuse
 * a DashboardViewHolder stored in their tags. Padding is reset on every bind so the list ends with
 * a bottom margin only after its last row.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.viewholders.DashboardViewHolder;

import java.util.ArrayList;

public class DashboardEntityArrayAdapter extends ObjectArrayAdapter<Entity> {

    /**
     * Pixel size of dashboard_thumb_padding. It is read once in the constructor and reused for
     * every row.
     */
    private int mPadding;
    
    public DashboardEntityArrayAdapter(Context context) {
        this(context, new ArrayList<Entity>());
    }
    
    public DashboardEntityArrayAdapter(Context context, ArrayList<Entity> items) {
        super(context, items);
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.dashboard_thumb_padding);
    }
    
    public View getView(int position, View view, ViewGroup parent) {
        final Entity item = getItem(position);
        DashboardViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dashboard, null);
            viewHolder = new DashboardViewHolder(view, getContext());
            view.setTag(viewHolder);
        } else {
            viewHolder = (DashboardViewHolder) view.getTag();
        }

        // The holder is given the position and the context as well as the entity.
        viewHolder.bindData(item, position, getContext());
        
        //Show padding if last item
        if (position == (getCount() - 1)) {
            // For example, with 4 items only position 3 matches getCount() - 1 and gets bottom
            // padding. The left side stays 0 in both branches.
            view.setPadding(0, mPadding, mPadding, mPadding);
        } else {
            // Bottom padding is cleared here because a recycled view that was last may carry it.
            view.setPadding(0, mPadding, mPadding, 0);
        }
        
        return view;
    }
}
