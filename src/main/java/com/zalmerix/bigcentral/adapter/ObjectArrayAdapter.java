package com.zalmerix.bigcentral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Object array adapter helper to simplify description of adapters.
 * @param <T>
 */
public abstract class ObjectArrayAdapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<T> data;
	
	/**
	 * Constructor initializes data to an empty array list.
	 * @param context
	 */
	public ObjectArrayAdapter(Context context) {
		this(context, new ArrayList<T>());
	}
	
	
	/**
	 * Constructor taking an array list of type <T>.
	 * @param context
	 * @param items
	 */
	public ObjectArrayAdapter(Context context, ArrayList<T> items) {
		// The list is kept, not copied, so add, remove and clear also change the caller's list.
		this.context = context;
		this.data = items;
	}
	
	/**
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Adds item to data.
	 * @param item
	 */
	public void add(T item) {
		data.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds items to data.
	 * @param items
	 */
	public void append(ArrayList<T> items) {
	    // A null list is ignored and no change is signalled. Otherwise a single notification
	    // follows all the additions.
	    if (null != items) {
    	    for (T item : items)
    	        data.add(item);
    	    notifyDataSetChanged();
	    }
	}
	
	/**
	 * Removes item from data.
	 * @param index
	 */
	public void remove(int index) {
		// The index must be in [0, getCount()); ArrayList throws IndexOutOfBoundsException
		// otherwise.
		data.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Replace old list with new list.
	 * @param items
	 */
	public void set(ArrayList<T> items) {
	    // Null becomes an empty list, so later calls work on empty data.
	    data = (items == null) ? new ArrayList<T>() : items;
	    notifyDataSetChanged();
	}
	
	/**
	 * Clear the list.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * @return ArrayList<T>
	 */
	public ArrayList<T> all() {
	    // Returns the live list; changing it directly skips notifyDataSetChanged.
	    return data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return index;
	}
	
	@Override
	public abstract View getView(int position, View view, ViewGroup parent);
}
