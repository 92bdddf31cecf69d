/*
 * Merges several list adapters into one list with a header row before each section. Every position
 * method walks the sections in insertion order, treating each as a header plus its adapter's rows,
 * and subtracts until the position lands inside one. Headers are disabled rows of view type 0, and
 * each section's item types are shifted past those of earlier sections.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeperatedListAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps sections in insertion order, which the position walks depend on; header
     * index n and the nth section line up as long as each name is added once.
     */
    public Map<String,Adapter> mSections = new LinkedHashMap<String,Adapter>();
    public ArrayList<String[]> mItems = new ArrayList<String[]>();
    public static final int TYPE_SECTION_HEADER = 0;
    public SeperatedListHeaderArrayAdapter mHeaders;

    public SeperatedListAdapter(Context context) {
        mHeaders = new SeperatedListHeaderArrayAdapter(context);
    }

    public void addSection(String section, Adapter adapter) {
        mHeaders.add(section);
        mSections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        for(Object section : this.mSections.keySet()) {
            Adapter adapter = mSections.get(section);
            // Each section takes its item count plus one header row: with sections of 2 and 3
            // items, position 4 passes the first (size 3, leaving 1) and returns the second's item
            // 0.
            int size = adapter.getCount() + 1;
            if(position == 0) {
                return section;
            }
            if(position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }

        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : mSections.values()) {
            total += adapter.getCount() + 1;
        }

        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for(Adapter adapter : mSections.values()) {
            total += adapter.getViewTypeCount();
        }

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;

        for(Object section : mSections.keySet()) {
            Adapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;
            if(position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if(position < size) {
                // Item types start at 1 after the header's 0; a first section with 2 types pushes
                // the second section's types to 3 and up.
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so header rows cannot be
        // selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;

        for(Object section : mSections.keySet()) {
            Adapter adapter = mSections.get(section);
            int size = adapter.getCount() + 1;
            if(position == 0) {
                return mHeaders.getView(sectionnum, convertView, parent);
            }
            if(position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionnum++;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
