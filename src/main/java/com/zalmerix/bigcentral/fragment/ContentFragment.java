package com.zalmerix.bigcentral.fragment;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalmerix.bigcentral.activity.ContentActivity;

/**
 * Base of the fragments shown in ContentActivity's content holder. Each one finds its views,
 * sets its fonts, sets up the action bar while it is on top and may consume Back.
 */
public abstract class ContentFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateActionBar();
	}

	/**
	 * @return the application that hosts the fragment's activity
	 */
	public Application getApplication() {
		return getActivity().getApplication();
	}

	/**
	 * @return the ContentActivity that shows this fragment
	 */
	public ContentActivity getContent() {
		return (ContentActivity) getActivity();
	}

	/**
	 * Finds the views of the fragment's layout
	 */
	protected abstract void getElements();

	/**
	 * Sets the correct fonts
	 */
	protected abstract void setFonts();

	/**
	 * Sets the title and buttons of the action bar for this fragment
	 */
	public abstract void updateActionBar();

	/**
	 * @return true when the fragment handled Back itself
	 */
	public abstract boolean onBack();
}
