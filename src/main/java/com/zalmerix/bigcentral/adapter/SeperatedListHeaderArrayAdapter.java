/*
 * Supplies the header rows for SeperatedListAdapter, one string per section, inflating a new
 * header layout for each row.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;

import java.util.ArrayList;

public class SeperatedListHeaderArrayAdapter extends ObjectArrayAdapter<String> {
    public SeperatedListHeaderArrayAdapter(Context context) {
        this(context, new ArrayList<String>());
    }

    public SeperatedListHeaderArrayAdapter(Context context, ArrayList<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String value = getItem(position);
        // Inflates with no parent, so a new view is built on every call and convertView is not
        // reused.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_job_filter_header, null);

        // set text

        TextView headerLabel = (TextView) itemView.findViewById(R.id.header_label);
        // An empty name hides the label, leaving the header row without text.
        if(!value.isEmpty()) {
            headerLabel.setText(value);
        } else {
            headerLabel.setVisibility(View.GONE);
        }

        return itemView;
    }
}
