/*
 * Lists the user's bookmarked entities, loaded through a JSONService on the bookmark endpoint with
 * a cache expiry of 0. A RefreshService fills the first page with set(), and scrolling near the
 * end starts an EndlessService that adds the next page with append(); both tasks share mService.
 * Swiping a row away removes it and asks a BookmarkController to unbookmark it. The controller
 * reports back through onBookmarkSuccess or onBookmarkError, which show a dialog overlay, and a
 * success also invalidates the dashboard list. Tapping a row opens an EntityFragment built from
 * that entity's JSON.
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

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.EntityListArrayAdapter;
import com.zalmerix.bigcentral.controllers.BookmarkController;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.views.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileBookmarkFragment extends ContentFragment implements
		BookmarkController.BookmarkControllerView,
		SwipeDismissListViewTouchListener.OnDismissListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		RefreshService.RefreshServiceListener,
		EndlessService.EndlessServiceListener {

	public static final String TAG = ProfileBookmarkFragment.class
			.getSimpleName();

	private JSONService mService;
	private BookmarkController mController;

	/**
	 * True while a next-page load is running. onScroll sets it, and each of the three endless
	 * outcomes clears it, so only one next-page request is in flight at a time.
	 */
	private boolean mIsExpanding = false;

	private View mLayout;
	private ProgressBar mProgress;
	private ListView mList;
	private TextView mTextError, mTextListLoading;
	private EntityListArrayAdapter mAdapter;
	private SwipeDismissListViewTouchListener mSwipeDismissListener;

	public static ProfileBookmarkFragment newInstance() {
		return new ProfileBookmarkFragment();
	}

	public ProfileBookmarkFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is made in onCreate, not onCreateView, so it outlives view rebuilds; it
		// is released in onDestroy.
		mController = new BookmarkController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_profile_bookmarks_list,
				container, false);
		APIService api = new APIService(getActivity());
		// 0 here, where the partner list passes one day (CACHE_EXPIRY_LONG).
		mService = new JSONService(api.bookmark(), getActivity(), 0L);
		getElements();
		setFonts();
		// setList depends on mList from getElements, and it attaches the adapter that the refresh
		// started below writes into.
		setList();

		RefreshService refresh = new RefreshService(getApplication()
				.getApplicationContext(), this);
		refresh.execute();

		return mLayout;
	}

	@Override
	protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.profile_bookmarks_list);
		mProgress = (ProgressBar) mLayout
				.findViewById(R.id.profile_bookmarks_list_progress);
		mTextError = (TextView) mLayout
				.findViewById(R.id.profile_bookmarks_list_error);
		mTextListLoading = (TextView) mLayout
				.findViewById(R.id.profile_bookmarks_list_loading);
	}

	private void setList() {
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mAdapter = new EntityListArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);
		// The swipe listener is kept in a field so that onScrollStateChanged can switch it on and
		// off.
		mSwipeDismissListener = new SwipeDismissListViewTouchListener(mList,
				this);
		mList.setOnTouchListener(mSwipeDismissListener);
	}

	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment action = activity.getActionBarFragment();
		action.reset();
		action.setTitle(getString(R.string.title_mybookmarks));
	}

	@Override
	public JSONService onEndlessPrepare() {
		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject object) {
		// The loading label faded in by onScroll is faded out again on every endless outcome,
		// whether the load succeeded or failed.
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		ArrayList<Entity> entities = Entity.constructFromDocument(object);
		// An empty page appends nothing, but the flag is still cleared. Whether more pages exist
		// is decided by mService.has(NEXT), not here.
		if (entities.size() > 0) {
			mAdapter.append(entities);
		}
		mIsExpanding = false;
	}

	@Override
	public void onEndlessError(String reason) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		mIsExpanding = false;
	}

	@Override
	public void onEndlessNoConnection() {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		mIsExpanding = false;
	}

	@Override
	public JSONService onRefreshPrepare() {
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject object) {
		ArrayList<Entity> entities = Entity.constructFromDocument(object);
		if (entities.size() > 0) {
			mAdapter.set(entities);
		}
		mProgress.setVisibility(View.GONE);
		// Success and generic errors use the profile background, while a missing connection falls
		// back to the activity background.
		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String reason) {
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() {
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		mTextError.setText(getString(R.string.error_noconnection_page));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		String font = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextError, context, font, false);
		FontUtil.getInstance().setFont(mTextListLoading, context, font, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Entity entity = (Entity) parent.getItemAtPosition(position);
		ContentFragment fragment = EntityFragment.newInstance(entity.getJSON());
		ContentActivity activity = (ContentActivity) getActivity();
		activity.addContentFragment(fragment,
				EntityFragment.getTag(entity.getId()), true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Swipe-to-dismiss is off while the finger is scrolling the list and back on in the idle
		// and fling states.
		mSwipeDismissListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more once four or fewer rows remain below the visible ones. For example, with 30
		// rows in total, the first visible row at 20 and 8 rows visible, 30 - 28 = 2, which is at
		// most 4, so it fires if no load is running and the service reports a next page.
		if (totalItemCount - (visibleItemCount + firstVisibleItem) <= 4
				&& !mIsExpanding
				&& mService.has(JSONService.REQUEST_TYPE.NEXT)) {
			AnimationUtil.fadeIn(getActivity(), mTextListLoading);
			mIsExpanding = true;
			EndlessService endless = new EndlessService(getApplication()
					.getApplicationContext(), this);
			endless.execute();
		}

	}

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		// Positions arrive highest first, so removing one row never shifts the ones still to come.
		// For [5, 2], row 5 goes first and index 2 still points at the same entity.
		for (int position : reverseSortedPositions) {
			// The id is read before remove(), which would otherwise take the entity out of reach.
			Entity entity = mAdapter.getItem(position);
			long id = entity.getId();
			mAdapter.remove(position);
			// Each dismissed row shows the loading overlay and starts its own unbookmark request,
			// so two swiped rows mean two requests.
			DialogOverlay.showLoading(getFragmentManager(), false);
			mController.beginBookmark(id, false, getActivity());
		}
		// The list is redrawn once, after all removals have been made.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBookmarkSuccess() {
		DialogOverlay.showSuccess(getFragmentManager(), "");
		ContentActivity activity = (ContentActivity) getActivity();
		// The cast assumes a DashboardFragment is registered under its TAG in the activity; if
		// none is found, dashboard is null and the next call throws.
		DashboardFragment dashboard = (DashboardFragment) activity.getContentFragment(DashboardFragment.TAG); 
		dashboard.invalidateList();
	}

	@Override
	public void onBookmarkError(String reason) {
		DialogOverlay.showError(getFragmentManager(), reason);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onDestroy() {
		// mController is only set in onCreate, so it is null if the fragment is destroyed before
		// onCreate has run.
		if (mController != null) {
			mController.onDestroy();
		}
		super.onDestroy();
	}

}
