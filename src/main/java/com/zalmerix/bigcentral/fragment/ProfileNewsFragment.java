/*
 * Shows the user's activity feed as a paged list. onCreateView creates one JSONService for the
 * news endpoint, shared by the RefreshService started at once for the first page and by the
 * EndlessService runs that onScroll starts near the end of the list; mIsExpanding keeps to one
 * page load at a time. Tapping an entry that carries a job clears the activity's content screens
 * and opens that job in an EntityFragment, and other entries do nothing. A failed first load shows
 * an error text, while failed later pages are dropped without a message.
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
import com.zalmerix.bigcentral.adapter.NewsListArrayAdapter;
import com.zalmerix.bigcentral.adapter.ObjectArrayAdapter;
import com.zalmerix.bigcentral.models.News;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.views.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileNewsFragment extends ContentFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener {
	public final static String TAG = ProfileNewsFragment.class.getSimpleName();
	
	private View mLayout;
	private TextView mTextError;
	private ProgressBar mProgress;
	private TextView mTextListLoading;
	private ListView mList;
	private SwipeDismissListViewTouchListener mSwipeDismissListener;
	/**
	 * Created in setList as a NewsListArrayAdapter and used here only through the
	 * ObjectArrayAdapter methods set and append.
	 */
	private ObjectArrayAdapter<News> mAdapter = null;
	/**
	 * Set when onScroll starts a page load and cleared by each endless callback, so scroll events
	 * during a load start nothing new.
	 */
	private boolean mIsExpanding = false;
	private JSONService mService;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_profile_news_list, container, false);
		
		// Returned by both prepare callbacks, so the has(NEXT) check in onScroll reads the same
		// service that runs the loads.
		mService = new JSONService(new APIService(getActivity()).news(), getActivity(), 0L);
        
        getElements();        
        setFonts();
        setList();
        
		// The result lands in onRefreshSuccess, onRefreshError or onRefreshNoConnection.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		
        return mLayout;
	}
			
    @Override
    protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.profile_news_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.profile_news_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.profile_news_list_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.profile_news_list_loading);
    }

	/**
	 * Must run after getElements, since it uses mList.
	 */
	private void setList() {
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mAdapter = new NewsListArrayAdapter<News>(getActivity());
		mList.setAdapter(mAdapter);
		mList.setOnTouchListener(mSwipeDismissListener);
	}
	
	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_myactivity));
	}

	@Override
	public JSONService onEndlessPrepare() {
		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject data) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
				
		// Empty pages leave the adapter unchanged; others are added after the current rows.
		ArrayList<News> entities = News.constructFromDocument(data);
		if (entities.size() > 0) {
			mAdapter.append(entities);
		}
		
		mIsExpanding = false;
	}

	@Override
	public void onEndlessError(String error) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		// Only the flag is reset, so the next scroll near the end tries the page again.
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
	public void onRefreshSuccess(JSONObject data) {
		// Only a non-empty result replaces the rows; an empty feed leaves the adapter as created,
		// with no rows.
		ArrayList<News> entities = News.constructFromDocument(data);
		if (entities.size() > 0) {
			if (entities.size() > 0) {
				mAdapter.set(entities);
			}
		}

		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setVisibility(View.GONE);
		
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String error) {
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshNoConnection() {
		mProgress.setVisibility(View.GONE);
		// A missing connection uses the activity background and the no-connection text, unlike the
		// plain error case.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		News item = (News) parent.getItemAtPosition(position);
		
		// Only entries with a job open anything; the screen stack is cleared first, so the job
		// screen is added on an empty stack under a tag built from the job's id.
		if (item.getJob() != null) {
			ContentActivity activity = (ContentActivity) getActivity();
			activity.clearContentFragments();
			ContentFragment fragment = EntityFragment.newInstance(item.getJob().getJSON());
			activity.addContentFragment(fragment, EntityFragment.getTag(item.getJob().getId()), true);
		}
	}
	
	/**
	 * Scroll state changes need no handling here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page when four or fewer rows remain below the visible ones, e.g. 30 rows,
		// firstVisibleItem 20 and 7 visible gives 3, so a load starts if none is running and a
		// next page exists.
		if (totalItemCount - (visibleItemCount + firstVisibleItem) <= 4) {
			if (!mIsExpanding && mService.has(JSONService.REQUEST_TYPE.NEXT)) {
				AnimationUtil.fadeIn(getActivity(), mTextListLoading);
				mIsExpanding = true;
				new EndlessService(getApplication().getApplicationContext(), this).execute();
			}
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
