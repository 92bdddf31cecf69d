/*
 * Shows the coaching menu as a list. onCreateView builds a short-expiry JSONService for the
 * "coaching" menu, finds the list, progress and error views, and starts a RefreshService. That
 * service gets the JSONService from onRefreshPrepare and then calls onRefreshSuccess,
 * onRefreshError or onRefreshNoConnection. Success loads the parsed Menu entries into the adapter.
 * The two failure paths hide the progress bar and show a message over the drawable background.
 * Tapping an entry opens a CoachingVideosListFragment for that entry's feed.
 */
package com.zalmerix.bigcentral.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.CoachingArrayAdapter;
import com.zalmerix.bigcentral.models.Menu;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;

import java.util.ArrayList;

import org.json.JSONObject;

public class CoachingListFragment extends ContentFragment implements RefreshService.RefreshServiceListener, AdapterView.OnItemClickListener
{
	public static final String TAG = CoachingListFragment.class.getSimpleName();
	
	private CoachingArrayAdapter mAdapter;
	private ListView mList;
	private TextView mTextError;
	private ProgressBar mProgress;
	private JSONService mService;
	private View mLayout;

	public static CoachingListFragment newInstance()
	{
		return new CoachingListFragment();
	}	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayout = inflater.inflate(R.layout.fragment_coaching_list, container, false);
		
		APIService apiService = new APIService(getActivity());
		// mService must exist before the RefreshService starts, because onRefreshPrepare hands
		// this same object to it.
		mService = new JSONService(apiService.menu("coaching"), getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
		
		getElements();
		
		// The click listener and the adapter are in place before the refresh starts, so the
		// results always have an adapter to go into.
		mList.setOnItemClickListener(this);
		setAdapter();
		
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		
		return mLayout;
	}
	
	@Override
	protected void getElements()
	{
		mList = (ListView) mLayout.findViewById(R.id.menu_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.menu_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.menu_list_error);
	}
	
	@Override
	protected void setFonts() 
	{
		
	}

	private void setAdapter()
	{
		mAdapter = new CoachingArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);
	}

	@Override
	public void updateActionBar() 
	{
		// The cast requires the host to be a ContentActivity, which owns the shared
		// ActionBarFragment.
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_coaching));
	}

	@Override
	public JSONService onRefreshPrepare() 
	{
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject data) 
	{
		ArrayList<Menu> menu = Menu.constructFromDocument(data);
		
		// An empty result leaves the adapter's current entries in place rather than clearing the
		// list.
		if (menu.size() > 0)
		{	
			mAdapter.set(menu);
		}

		mProgress.setVisibility(View.GONE);
		// On success the background becomes the plain colour resource; both error paths use the
		// drawable resource instead.
		mLayout.setBackgroundResource(R.color.background_activity);
		mTextError.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String error) 
	{
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		
		// The error text is the general error string. onRefreshNoConnection uses the no-connection
		// string instead but changes the same views.
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() 
	{
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		
		mTextError.setText(getString(R.string.error_noconnection_page));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onBack() 
	{
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
	{
		// The item comes from the AdapterView, so the position is resolved by whatever adapter
		// backs the list.
		Menu item = (Menu) adapter.getItemAtPosition(position);
		
		// The tapped menu entry's feed becomes the source of the video list, which ContentActivity
		// adds under CoachingVideosListFragment.TAG.
		ContentFragment fragment = CoachingVideosListFragment.newInstance(item.getFeed());
		((ContentActivity) getActivity()).addContentFragment(fragment, CoachingVideosListFragment.TAG, true);
	}
}
