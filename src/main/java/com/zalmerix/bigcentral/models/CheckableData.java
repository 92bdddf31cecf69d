/*
 * Holds a checked flag and a list of listeners; toggleChecked and setChecked change the flag and
 * then call onChecked on every registered listener, in the order they were added.
 */
package com.zalmerix.bigcentral.models;

import java.util.ArrayList;

/**
 * Data with a checked state that notifies registered listeners on every change.
 */
public abstract class CheckableData {
	protected boolean mChecked = false;
	private ArrayList<CheckableDataListener> mListeners;
	
	public CheckableData() {
		mListeners = new ArrayList<CheckableData.CheckableDataListener>();
	}
	
	public void toggleChecked() {
		mChecked = !mChecked;
		fireOnChecked(this);
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Fires even when the value is unchanged, so setChecked(true) on an item that is already
	 * checked still notifies each listener.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		fireOnChecked(this);
	}
	
	public synchronized void addCheckableDataListener(CheckableDataListener listener) {
		mListeners.add(listener);
	}
	
	private synchronized void fireOnChecked(CheckableData checkableData) {
		for(CheckableDataListener l : mListeners) {
			l.onChecked(checkableData);
		}
	}
		
	public interface CheckableDataListener {
		
		void onChecked(CheckableData data);
		
	}
	
}
