/*
 * Shows a pull-to-refresh list of entities from one feed and loads more pages as the user scrolls.
 * onCreate picks the feed, which is the argument if there is one and apiService.entity()
 * otherwise, and builds a single JSONService that both the refresh path and the endless path use.
 * onCreateView wires the list and starts the first RefreshService. A pull runs RefreshService
 * again and replaces the adapter contents. Scrolling near the end runs EndlessService, which
 * appends the next page. mIsExpanding and the DISABLED pull mode keep a page load and a pull
 * refresh from running at the same time, and every endless callback undoes both.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.EntityListArrayAdapter;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CoachingVideosListFragment extends ContentFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView>, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener
{
	public static final String TAG = CoachingVideosListFragment.class.getSimpleName();
	
	/**
	 * newInstance uses this constant as the key when it stores the feed, and onCreate uses the
	 * same constant when it reads it back.
	 */
	private static final String EXTRA_FEED = null;
	
	protected View mLayout;
	
	private PullToRefreshListView mList;
	private EntityListArrayAdapter mAdapter;
	private TextView mTextError;
	private ProgressBar mProgress;
	protected JSONService mService;
	
	/**
	 * True while a page load is in progress. onScroll sets it, and each of the three endless
	 * callbacks clears it.
	 */
	private boolean mIsExpanding = false;
	
	private TextView mTextListLoading;
	
	public static CoachingVideosListFragment newInstance(String feed)
	{
		CoachingVideosListFragment fragment = new CoachingVideosListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_FEED, feed);
		fragment.setArguments(bundle);
		return fragment;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		APIService apiService = new APIService(getActivity());
		
		String feed = apiService.entity();
		
		// Without arguments, or without the key, the default entity feed from APIService is used.
		if (getArguments() != null && getArguments().containsKey(EXTRA_FEED))
		{
			feed = getArguments().getString(EXTRA_FEED);
		}

		// The service is built once in onCreate, and both onRefreshPrepare and onEndlessPrepare
		// return it. onScroll also asks it whether a NEXT request exists.
		mService = new JSONService(feed, getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayout = inflater.inflate(R.layout.fragment_jobs_list, container, false);
		
		getElements();
		setFonts();
		
		// Scrolling stays enabled during a refresh. onScroll checks isRefreshing, so no page load
		// can start in the middle of one.
		mList.setScrollingWhileRefreshingEnabled(true);
		mList.setOnRefreshListener(this);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
				
		mAdapter = new EntityListArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);
		
		// The first load goes through the same RefreshService path as a pull refresh, and it ends
		// in one of the onRefresh callbacks.
		new RefreshService(getApplication().getApplicationContext(), this).execute();	
		
		return mLayout;
	}
	
	@Override
	public void updateActionBar() 
	{
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_coaching));
	}

	@Override
	protected void getElements()
	{
		mList = (PullToRefreshListView) mLayout.findViewById(R.id.jobs_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.jobs_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.jobs_list_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.jobs_list_loading);
	}
		
	@Override
	public JSONService onEndlessPrepare() 
	{
		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject data) 
	{
		ArrayList<Entity> jobs = Entity.constructFromDocument(data);

		// An empty page appends nothing, but the paging state below is still reset.
		if (jobs.size() > 0)
		{	
			mAdapter.append(jobs);
		}
		
		mIsExpanding = false;
		// Pulling was disabled when the page load started, so it is turned back on here; both
		// failure callbacks do the same.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);		
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}

	@Override
	public void onEndlessError(String error) 
	{
		mIsExpanding = false;
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);		
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}
	
	@Override
	public void onEndlessNoConnection() 
	{
		mIsExpanding = false;
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);		
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}
	
	@Override
	public JSONService onRefreshPrepare() 
	{
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject data) 
	{		
		ArrayList<Entity> jobs = Entity.constructFromDocument(data);
		
		if (jobs.size() > 0)
		{	
			mAdapter.set(jobs);
		}

		// The pull indicator is stopped whatever the outcome, because all three refresh callbacks
		// call onRefreshComplete.
		mList.onRefreshComplete();
		
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.color.background_activity);
		mTextError.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String error) 
	{
		mList.onRefreshComplete();
		
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() 
	{
		mList.onRefreshComplete();
		
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		mTextError.setText(getString(R.string.error_noconnection_page));
		mTextError.setVisibility(View.VISIBLE);
		
		// Without a connection, the action bar's action button is also hidden.
		getContent().getActionBarFragment().getButtonAction().setVisibility(View.GONE);
	}

	@Override
	public boolean onBack() 
	{
		return false;
	}

	@Override
	protected void setFonts() 
	{
		
		Context context = getActivity();
		String font = getString(R.string.font_default);
		
		FontUtil.getInstance().setFont(mTextError, context, font, false);
		FontUtil.getInstance().setFont(mTextListLoading, context, font, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		new RefreshService(getApplication().getApplicationContext(), this).execute();	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// This starts a page load when four or fewer rows remain below the visible ones. For
		// example, with 20 rows, 8 visible and the first visible at index 9, 20 - 17 = 3 and a
		// load starts; with the first at 7 the gap is 5 and nothing happens. It also requires that
		// no page load or refresh is already running and that the service has a NEXT request.
		if ((totalItemCount - (visibleItemCount + firstVisibleItem) <= 4) && (mIsExpanding == false) && (mList.isRefreshing() == false) && (mService.has(JSONService.REQUEST_TYPE.NEXT)))
		{
			AnimationUtil.fadeIn(getActivity(), mTextListLoading);
			
			mIsExpanding = true;
			// Pull refresh is blocked while the page loads, so a refresh cannot replace the list
			// while rows are being appended.
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
			
			new EndlessService(getApplication().getApplicationContext(), this).execute();
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
	{
		Entity item = (Entity) adapter.getItemAtPosition(position);
		
		// The entity's JSON builds the detail fragment, and its tag comes from the entity id.
		ContentFragment fragment = EntityFragment.newInstance(item.getJSON());
		((ContentActivity) getActivity()).addContentFragment(fragment, EntityFragment.getTag(item.getId()), true);
	}
}
