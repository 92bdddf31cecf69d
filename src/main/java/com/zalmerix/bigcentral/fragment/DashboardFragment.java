/*
 * Shows the dashboard as a pull-to-refresh grid of entities, and loads further pages as the user
 * scrolls near the end. A single JSONService, built in onCreateView, is returned from both
 * onRefreshPrepare and onEndlessPrepare, so RefreshService and EndlessService work from the same
 * request state. Refresh callbacks replace or clear the adapter and switch between the grid,
 * progress and error views; endless callbacks append to the adapter and fade the loading or
 * offline footer views. mIsExpanding and the grid's refreshing state keep onScroll from starting a
 * page load while another load is running.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.DashboardEntityArrayAdapter;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.EndlessService.EndlessServiceListener;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.JSONService.REQUEST_TYPE;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.services.RefreshService.RefreshServiceListener;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DashboardFragment extends ContentFragment implements OnRefreshListener<GridView>, OnItemClickListener, OnScrollListener, RefreshServiceListener, EndlessServiceListener {
	public static final String TAG = DashboardFragment.class.getSimpleName();

	/*******************************************
	 * Instance variables
	 ********************************************/
	private PullToRefreshGridView mListDashboard;
	private DashboardEntityArrayAdapter mAdapter;
	private ProgressBar mProgress;
	private TextView mTextError;
	/**
	 * Set in onEndlessPrepare and cleared by every endless callback; onScroll starts no new
	 * EndlessService while it is true.
	 */
	private boolean mIsExpanding = false;
	private TextView mTextListLoading;
	private ViewGroup mViewListNoConnection;
	private View mLayout;
	/**
	 * Shared by full refreshes and endless paging; onScroll asks it whether a NEXT request exists
	 * before loading another page.
	 */
	private JSONService mService;

	/*******************************************
	 * Fragment lifecycle
	 ********************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_dashboard, container, false);
		// Must exist before the RefreshService below runs, because onRefreshPrepare hands this
		// instance back.
		mService = new JSONService(new APIService(getActivity()).dashboard(), getActivity(), 0);
		// getElements must run first: setListeners and setAdapter both dereference mListDashboard.
		getElements();
		setListeners();
		setAdapter();
		setFonts();

		// Starts the first load as soon as the view is built; the outcome arrives through the
		// onRefresh* callbacks.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because it casts getActivity() to ContentActivity
		// and uses its action bar fragment.
		updateActionBar();
	}

	@Override
	protected void getElements() {
		mListDashboard = (PullToRefreshGridView) mLayout.findViewById(R.id.dashboard_grid);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.dashboard_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.dashboard_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.dashboard_list_loading);
		mViewListNoConnection = (ViewGroup) mLayout.findViewById(R.id.dashboard_list_noconnection);
	}

	private void setAdapter() {
		mAdapter = new DashboardEntityArrayAdapter(getActivity());
		mListDashboard.setAdapter(mAdapter);
	}

	private void setListeners() {
		mListDashboard.setScrollingWhileRefreshingEnabled(true);
		mListDashboard.setOnRefreshListener(this);
		mListDashboard.setOnScrollListener(this);
		mListDashboard.setOnItemClickListener(this);
	}

	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setActionImage(R.drawable.actionbar_jobs);
		actionBar.setTitle("");
		actionBar.getButtonAction().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentFragment fragment = new JobsListFragment();
				((ContentActivity) getActivity()).addContentFragment(fragment, JobsListFragment.TAG, true);
			}
		});
	}

	/*******************************************
	 * Refresh service callbacks
	 ********************************************/
	@Override
	public JSONService onRefreshPrepare() {
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject data) {
		ArrayList<Entity> entities = Entity.constructFromDocument(data);
		// An empty result leaves the current items in place instead of clearing the grid.
		if (entities.size() > 0) {
			mAdapter.set(entities);
		}

		mListDashboard.onRefreshComplete();
		// Undoes what invalidateList hid: the progress goes away and the grid is shown again.
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.color.background_activity);
		mTextError.setVisibility(View.GONE);
		mListDashboard.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshError(String error) {
		// Both failure paths empty the grid and show a message in mTextError; neither makes the
		// grid visible again after invalidateList hid it.
		mAdapter.clear();
		mListDashboard.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() {
		mAdapter.clear();
		mListDashboard.onRefreshComplete();
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		mTextError.setText(getString(R.string.error_noconnection_page));
		mTextError.setVisibility(View.VISIBLE);
	}

	/*******************************************
	 * Endless services callbacks
	 ********************************************/
	@Override
	public JSONService onEndlessPrepare() {
		mIsExpanding = true;
		// The mode change is posted to the grid's queue, so pull-to-refresh stays off while a page
		// loads; each endless callback sets PULL_FROM_START again.
		mListDashboard.post(new Runnable() {
			@Override
			public void run() {
				mListDashboard.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		});
		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject data) {
		// Success hides both footer views; the offline view may still be showing from an earlier
		// onEndlessNoConnection.
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		AnimationUtil.fadeOut(getActivity(), mViewListNoConnection);
		ArrayList<Entity> entities = Entity.constructFromDocument(data);
		if (entities.size() > 0) {
			mAdapter.append(entities);
		}

		mIsExpanding = false;
		mListDashboard.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onEndlessError(String error) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		AnimationUtil.fadeOut(getActivity(), mViewListNoConnection);
		mIsExpanding = false;
		mListDashboard.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onEndlessNoConnection() {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		AnimationUtil.fadeIn(getActivity(), mViewListNoConnection);
		mIsExpanding = false;
		mListDashboard.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		String fontDefault = getString(R.string.font_default);

		FontUtil.getInstance().setFont(mTextError, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextListLoading, context, fontDefault, false);
		FontUtil.getInstance().setFont(mViewListNoConnection, context, fontDefault, false);
	}

	/*******************************************
	 * Listener
	 ********************************************/
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts the items below the visible window, for example 30 total with 12 visible starting
		// at 15 leaves 3, which meets the threshold of 4.
		int hiddenItems = (totalItemCount - (visibleItemCount + firstVisibleItem));
		// A page loads only near the end, with no page load or pull refresh running, and only
		// while the service reports a NEXT request.
		if ((hiddenItems <= 4) && (!mIsExpanding) && (!mListDashboard.isRefreshing()) && (mService.has(REQUEST_TYPE.NEXT))) {
			if (CommunicationUtility.isConnected(getActivity())) {
				AnimationUtil.fadeIn(getActivity(), mTextListLoading);
				new EndlessService(getApplication().getApplicationContext(), this).execute();
			} else {
				// No service is started here, so mIsExpanding stays false and the next scroll
				// event checks the connection again.
				onEndlessNoConnection();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter holds Entity objects; the item's JSON becomes the new fragment's content and
		// its id builds the back-stack tag.
		Entity item = (Entity) adapter.getItemAtPosition(position);
		ContentFragment fragment = EntityFragment.newInstance(item.getJSON());
		((ContentActivity) getActivity()).addContentFragment(fragment, EntityFragment.getTag(item.getId()), true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		new RefreshService(getApplication().getApplicationContext(), this).execute();
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * Update the content of the list
	 */
	public void invalidateList() {
		// The grid stays hidden behind the progress view until a refresh callback runs; only
		// onRefreshSuccess shows it again.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		mProgress.setVisibility(View.VISIBLE);
		mTextError.setVisibility(View.GONE);
		mListDashboard.setVisibility(View.GONE);
	}

}
