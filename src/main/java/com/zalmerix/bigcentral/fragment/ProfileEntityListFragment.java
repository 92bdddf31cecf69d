/*
 * Lists the user's jobs page by page. onCreateView builds a single JSONService on the myjobs API
 * call, and a RefreshService loads the first page into the adapter. When scrolling nears the end
 * of the list, an EndlessService fetches the next page and appends it, while mIsExpanding keeps a
 * second fetch from starting. Both services get the same JSONService through onRefreshPrepare and
 * onEndlessPrepare, and its has(NEXT) check tells whether more pages exist. Tapping an entry opens
 * an EntityFragment for it.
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
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileEntityListFragment extends ContentFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener {
	public final static String				TAG		= ProfileEntityListFragment.class.getSimpleName();

	private View							mLayout;
	private ListView						mList;
	private ProgressBar						mProgress;
	private TextView						mTextError;
	private TextView						mTextListLoading;
	private EntityListArrayAdapter			mAdapter	= null;
	/**
	 * True while an EndlessService request is running. onScroll sets it, and each of the three
	 * endless callbacks clears it so a later scroll can request again.
	 */
	private boolean							mIsExpanding	= false;
	private JSONService						mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_profile_entity_list, container, false);
		mService = new JSONService(new APIService(getActivity()).myjobs(), getActivity(), 0L);

		// The views and the adapter must exist before the refresh starts, because its callbacks
		// write to them.
		getElements();
		setFonts();
		setList();

		// Load jobs
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		return mLayout;
	}

	@Override
	protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.profile_entity_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.profile_entity_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.profile_entity_list_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.profile_entity_list_loading);
	}

	private void setList() {
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mAdapter = new EntityListArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);
	}

	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();

		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_myjobs));

	}

	// *****************************************
	// EndlessService
	// *****************************************

	@Override
	public JSONService onEndlessPrepare() {

		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject data) {
		// A non-empty page is appended to the adapter, and an empty one is ignored. The loading
		// text fades out either way.
		ArrayList<Entity> entities = Entity.constructFromDocument(data);

		if (entities.size() > 0) {
			mAdapter.append(entities);
		}

		mIsExpanding = false;
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);

	}

	@Override
	public void onEndlessError(String aError) {

		mIsExpanding = false;
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
	}

	@Override
	public void onEndlessNoConnection() {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		mIsExpanding = false;
	}

	// *****************************************
	// RefreshService
	// *****************************************
	@Override
	public JSONService onRefreshPrepare() {

		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject data) {
		// The first page replaces the adapter content. An empty result leaves the list as it was
		// but still hides the progress bar and the error.
		ArrayList<Entity> entities = Entity.constructFromDocument(data);

		if (entities.size() > 0) {
			mAdapter.set(entities);
		}

		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String aError) {
		// A server error keeps the profile background. A missing connection, below, switches to
		// the activity background and shows its own message.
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
		String fontDefault = getString(R.string.font_default);

		FontUtil.getInstance().setFont(mTextError, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextListLoading, context, fontDefault, false);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	// *****************************************
	// Scroll
	// *****************************************
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers when four or fewer items remain below the visible ones. For example, with 20
		// items and 10 visible starting at 7, 3 remain, so the next page is requested if the
		// service has one and none is already loading.
		if ((totalItemCount - (visibleItemCount + firstVisibleItem)) <= 4) {
			if (!mIsExpanding && mService.has(JSONService.REQUEST_TYPE.NEXT)) {
				mIsExpanding = true;
				new EndlessService(getApplication().getApplicationContext(), this).execute();
				AnimationUtil.fadeIn(getActivity(), mTextListLoading);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Opens the tapped entity's detail screen from its JSON, tagged by its id.
		Entity item = (Entity) adapter.getItemAtPosition(position);

		ContentFragment fragment = EntityFragment.newInstance(item.getJSON());
		((ContentActivity) getActivity()).addContentFragment(fragment, EntityFragment.getTag(item.getId()), true);
	}
}
