/*
 * Shows a paged, pull-to-refresh list of jobs from a URL built from the saved type, salary and
 * list filters plus an optional partner id. onCreate builds the first JSONService. onCreateView
 * starts a RefreshService that fills the adapter, and onScroll starts an EndlessService that
 * appends the next page. The refresh and endless listeners read the same mService field through
 * their prepare methods, so swapping it in setFiltersAndRefresh redirects both. A child filter
 * fragment is opened and closed from the action bar button or back key, and closing it from the
 * button rebuilds the service and reloads.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class JobsListFragment extends ContentFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView>, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener
{
	public final static String TAG = JobsListFragment.class.getSimpleName();
	private final static String EXTRA_PARTNER_ID = "ExtraPartnerId";
	
	/**
	 * True while an EndlessService page load is running; onScroll checks it so only one load
	 * starts, and each endless callback clears it.
	 */
	private boolean mIsExpanding = false;
	protected JSONService mService;
	/**
	 * Stays 0 when the fragment is made without a partner id, and that 0 is still passed to
	 * entityJobs.
	 */
	private long mPartnerId;
	
	/**
	 * Created once in onCreate so that onActivityCreated, toggleFilterList and onBack all work on
	 * the same instance.
	 */
	private JobsFilterFragment mFragmentJobsFilter;
	
	protected View mLayout;
	private ProgressBar mProgress;
	private PullToRefreshListView mList;
	private TextView mTextListLoading;
	private TextView mTextError;
	
	private EntityListArrayAdapter mAdapter;
	
	public static JobsListFragment newInstance()
	{
		return new JobsListFragment();
	}
	
	/**
	 * Stores the partner id in the arguments Bundle so it is restored with the fragment and read
	 * back in onCreate.
	 */
	public static JobsListFragment newInstance(long partnerId)
	{
		JobsListFragment f = new JobsListFragment();
		Bundle args = new Bundle();
		args.putLong(EXTRA_PARTNER_ID, partnerId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentJobsFilter = JobsFilterFragment.newInstance();
		
		mPartnerId = 0;
		if(getArguments() != null){
			if(getArguments().containsKey(EXTRA_PARTNER_ID)){
				mPartnerId = getArguments().getLong(EXTRA_PARTNER_ID);
			}
		}
		
		// The URL is built from the currently saved filter preferences, with "ALL" when no list
		// preference is stored; setFiltersAndRefresh repeats this exact call.
		String url = new APIService(getActivity()).entityJobs(
			JobsFilterFragment.getFilterParam(getActivity(), "PrefType"), 
			JobsFilterFragment.getFilterParam(getActivity(), "PrefSalary"),
			mPartnerId,
			SharedPreferencesUtil.getString(getActivity(), "PrefList", "ALL")
		);
		
		// Logged-in users pass 0 here and others pass CACHE_EXPIRY_SHORT, as setFiltersAndRefresh does.
		mService = new JSONService(url, getActivity(), BigCentralAuth.hasUser(getActivity())? 0 : JSONDiskCache.CACHE_EXPIRY_SHORT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_jobs_list, container, false);
				
		getElements();
		setFonts();
				
		// Scrolling stays allowed during a pull refresh, which is why onScroll also checks
		// isRefreshing before loading more.
		mList.setScrollingWhileRefreshingEnabled(true);
		mList.setOnRefreshListener(this);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mAdapter = new EntityListArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);
		
		// First load: the service gets its JSONService from onRefreshPrepare and reports back
		// through the onRefresh callbacks below.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		
		return mLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		// The filter fragment goes into this fragment's own layout, so the activity's fragment
		// manager must host a view with that id at this point.
		FragmentTransaction fr = getFragmentManager().beginTransaction();
		fr.add(R.id.jobs_list_layout, mFragmentJobsFilter, JobsFilterFragment.TAG);
		fr.commit();
	}
	
	public void updateActionBar() {
		ContentActivity mainActivity = (ContentActivity)getActivity();
		ActionBarFragment actionBar = mainActivity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_jobs));
		actionBar.setActionImage(R.drawable.actionbar_filter);
		actionBar.getButtonAction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFilterList();
			}
		});
	}
	
	/**
	 * Works as a toggle. Closing the panel applies the filters and reloads, while opening it only
	 * swaps the icon to a tick, so changes count only once the user confirms.
	 */
	private void toggleFilterList(){
		ContentActivity mainActivity = (ContentActivity)getActivity();
		ActionBarFragment actionBar = mainActivity.getActionBarFragment();
		
		// If is open close and update
		if(mFragmentJobsFilter.isOpen()){
			mFragmentJobsFilter.close();
			actionBar.setActionImage(R.drawable.actionbar_filter);

			setFiltersAndRefresh();
		}
		else{
			mFragmentJobsFilter.open();
			actionBar.setActionImage(R.drawable.actionbar_tick);
		}
	}
	
	/**
	 * Clears the list and shows the progress bar before reloading, so results from the old filter
	 * are not left on screen while the new ones load.
	 */
	private void setFiltersAndRefresh(){
		
		mProgress.setVisibility(View.VISIBLE);
		mTextError.setVisibility(View.GONE);
		
		// Reset service and list
		mAdapter.clear();	
		
		String url = new APIService(getActivity()).entityJobs(
				JobsFilterFragment.getFilterParam(getActivity(), "PrefType"), 
				JobsFilterFragment.getFilterParam(getActivity(), "PrefSalary"),
				mPartnerId,
				SharedPreferencesUtil.getString(getActivity(), "PrefList", "ALL")
		);
		
		// The URL is fixed when the service is built, so a new JSONService is how new filter
		// values take effect; the cache expiry follows the same rule as onCreate.
		mService = new JSONService(url, getActivity(), BigCentralAuth.hasUser(getActivity())? 0 : JSONDiskCache.CACHE_EXPIRY_SHORT);	
		
		new RefreshService(getApplication().getApplicationContext(), this).execute();
	}
	
	protected void getElements()
	{
		mList = (PullToRefreshListView) mLayout.findViewById(R.id.jobs_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.jobs_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.jobs_list_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.jobs_list_loading);
	}

	@Override
	public JSONService onEndlessPrepare() {
		return mService;
	}
	
	@Override
	public void onEndlessSuccess(JSONObject data) {
		// An empty page appends nothing, but the loading state is still reset below so later
		// scrolls can try again.
		ArrayList<Entity> entities = Entity.constructFromDocument(data);
		
		if(entities.size() > 0) {
			mAdapter.append(entities);
		}
		
		mIsExpanding = false;
		// Pull-to-refresh was disabled when the page load began, so it is re-enabled here; the
		// error and no-connection callbacks do the same.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}

	@Override
	public void onEndlessError(String error) {
		mIsExpanding = false;
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}

	@Override
	public void onEndlessNoConnection() {
		mIsExpanding = false;
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}
	
	@Override
	public JSONService onRefreshPrepare() {
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject data) {
		// Replaces the whole list only when entities came back; an empty result leaves the adapter
		// as it was, which after setFiltersAndRefresh is the cleared list.
		ArrayList<Entity> entities = Entity.constructFromDocument(data);
		if(entities.size() > 0) {
			mAdapter.set(entities);
		}
		
		mList.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		// Success uses a colour background, while the error paths use a drawable background behind
		// the error text.
		mLayout.setBackgroundResource(R.color.background_activity);

		// Remove top text
		mTextError.setVisibility(View.GONE);
		// Shows again the filter toggle that a refresh with no connection hid, unless the screen
		// was left meanwhile.
		if(isAdded())
			getContent().getActionBarFragment().getButtonAction().setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshError(String error) {
		mList.onRefreshComplete();	
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);

		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() {
		mList.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);

		mTextError.setText(getString(R.string.error_noconnection_page));
		mTextError.setVisibility(View.VISIBLE);

        // Hides the filter toggle while the page cannot load; onRefreshSuccess makes it visible
        // again.
        getContent().getActionBarFragment().getButtonAction().setVisibility(View.GONE);
	}
	
	protected void setFonts(){
		Context ctx = getActivity();
		String fontDefault = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextError, ctx, fontDefault, false);
		FontUtil.getInstance().setFont(mTextListLoading, ctx, fontDefault, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A manual pull re-fetches with the current mService, so the active filters are kept.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load more
        if ((totalItemCount - (visibleItemCount + firstVisibleItem)) <= 4 && !mIsExpanding && !mList.isRefreshing() && mService.has(JSONService.REQUEST_TYPE.NEXT))
        {
			AnimationUtil.fadeIn(getActivity(), mTextListLoading);		
			mIsExpanding = true;
			
			// Pull-to-refresh is disabled while a page is appending, so a refresh cannot replace
			// the list mid-append.
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		    new EndlessService(getApplication().getApplicationContext(), this).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entity = (Entity) parent.getItemAtPosition(position);
		// The detail fragment is built from the entity's own JSON rather than its id, and its tag
		// comes from the entity id.
		ContentFragment fragment = EntityFragment.newInstance(entity.getJSON());
		((ContentActivity)getActivity()).addContentFragment(fragment, EntityFragment.getTag(entity.getId()), true);
	}
	
	/**
	 * Returns true when back was consumed by closing an open filter panel. This path does not call
	 * setFiltersAndRefresh, so the list is not reloaded.
	 */
	public boolean onBack(){
		// Filter is open
		if(mFragmentJobsFilter.isOpen()){
			mFragmentJobsFilter.close();
			ContentActivity mainActivity = (ContentActivity)getActivity();
			mainActivity.getActionBarFragment().setActionImage(R.drawable.actionbar_filter);
			return true;
		}
		return false;
	}
}
