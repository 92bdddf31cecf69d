/*
 * Shows a checkable, filterable list of Department items. mFilter holds the visible subset, and
 * when it is null the full list is shown; getCount and getItem read from whichever is active. A
 * Filter rebuilds mFilter from all() by case-insensitive text match, optionally keeping only
 * checked items. Checkbox changes write back to the Department found at the checkbox's tagged
 * position.
 */
package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.viewholders.DepartmentViewHolder;

import java.util.ArrayList;

public class DepartmentListArrayAdapter extends ObjectArrayAdapter<Department> implements Filterable {

    /**
     * The visible subset from the last filtering run, or null for no filter. It is replaced only
     * by publishResults.
     */
    private ArrayList<Department> mFilter;
    /**
     * When true, filtering keeps only checked departments. It is used together with any text
     * match.
     */
    private boolean mFilterChecked = false;
    
    public DepartmentListArrayAdapter(Context context, ArrayList<Department> items) {
        super(context, items);
    }

    public DepartmentListArrayAdapter(Context context) {
        this(context, new ArrayList<Department>());
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Department item = getItem(position);
		DepartmentViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_department, null);
			viewHolder = new DepartmentViewHolder(view, getContext());
			// The listener is attached once per inflated row, but the row is reused at other
			// positions. So it looks up the item by the position stored in the checkbox's tag when
			// the change happens, rather than capturing one.
			viewHolder.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					Integer position = (Integer) v.getTag();
					// getItem resolves the position against the filtered subset when one is
					// active, so the tag must hold the position within the visible list.
					Department item = getItem(position);
					item.setChecked(isChecked);
				}
			});
			view.setTag(viewHolder);
		} else {
			viewHolder = (DepartmentViewHolder) view.getTag();
		}
		
		viewHolder.bindData(item, position);

		return view;
	}

	/**
	 * This only stores the flag. The list changes on the next run of getFilter().filter(...).
	 */
	public void setFilterByChecked(boolean filter) {
	    mFilterChecked = filter;
	}
	
	/**
	 * Counts across all() rather than the filtered subset, so checked departments hidden by a text
	 * filter are included.
	 */
	public int getNumChecked() {
	    int checked = 0;
	    ArrayList<Department> departments = all();
	    for (Department department : departments) {
	        if (department.isChecked())
	            ++checked;
	    }
	    return checked;
	}
	
	/**
	 * Builds a new list of checked departments from the full data, in original order, regardless
	 * of the current filter.
	 */
	public ArrayList<Department> getChecked() {
	    ArrayList<Department> departments = new ArrayList<Department>();
        for (Department department : all()) {
            if (department.isChecked())
                departments.add(department);
        }
	    return departments;
	}

	@Override
	public int getCount() {
	    // While filtered, the count is the subset size. An empty subset gives 0, not the full
	    // count.
	    return (mFilter != null) ? mFilter.size() : super.getCount();
	}
	
	@Override
	public Department getItem(int index) {
        return (mFilter != null) ? mFilter.get(index) : super.getItem(index);
	}
	
	@Override
	public Filter getFilter() {
	    // A new Filter is returned on each call. Its performFiltering runs off the UI thread, and
	    // publishResults is delivered on the UI thread.
	    return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                FilterResults results = new FilterResults();
                
                // If checking all then filter on check, else if text then filter on text.
                // Otherwise, the filter is all.
                if (mFilterChecked || (filter != null && filter.length() > 0)) {
                    // An empty text is contained in every name, so a checked-only filter with no
                    // text keeps every checked department. Given Sales (checked) and Support
                    // (unchecked), the text "su" matches only Support; with mFilterChecked it then
                    // yields an empty list.
                    String text = (filter == null) ? "" : filter.toString().toLowerCase();
                    ArrayList<Department> data = new ArrayList<Department>();
                    for (Department item: all()) {
                        if (item.getDisplay().toLowerCase().contains(text)) {
                            if (mFilterChecked) {
                                if (item.isChecked())
                                    data.add(item);
                            } else {
                                data.add(item);
                            }
                        }
                    }
                    
                    results.values = data;
                    results.count = data.size();
                } else {
                    // Null values make publishResults clear mFilter, which restores the full list.
                    results.values = null;
                    results.count = all().size();
                }
                
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence filter, FilterResults results) {
                // Assigning null here is how the unfiltered state is restored.
                mFilter = (ArrayList<Department>) results.values;
                notifyDataSetChanged();
            }
        };
	}
}
