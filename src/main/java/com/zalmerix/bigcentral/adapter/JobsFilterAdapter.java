/*
 * Shows JobsFilter items in striped rows. Every call inflates a new row with its own
 * JobFilterViewHolder instead of reusing the view it is handed.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.JobsFilter;
import com.zalmerix.bigcentral.viewholders.JobFilterViewHolder;

public class JobsFilterAdapter extends ObjectArrayAdapter<JobsFilter> {

    public JobsFilterAdapter(Context context) {
        // Starts from the empty list made by the base constructor. Items arrive later through add,
        // append or set.
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final JobsFilter item = getItem(position);
        
        // convertView is never read, so each bind costs an inflation and a new holder.
        view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_job_filter, null);
        JobFilterViewHolder viewHolder = new JobFilterViewHolder(view, getContext());
        view.setTag(viewHolder);
        // The context is passed ahead of the item.
        viewHolder.bindData(getContext(), item);
        
        // Position parity picks the stripe, so position 4 is dark and position 5 is light.
        if ((position % 2) == 0)
            view.setBackgroundResource(R.drawable.row_dark);
        else
            view.setBackgroundResource(R.drawable.row_light);
        
        return view;
    }
}
