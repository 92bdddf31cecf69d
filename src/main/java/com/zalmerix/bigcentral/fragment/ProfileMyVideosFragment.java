/*
 * Lists the user's own videos with paging, tap-to-open, swipe-to-delist and a record button in the
 * action bar. onCreateView builds one JSONService for the applicant-video endpoint and shares it
 * between a RefreshService, started at once for the first page, and the EndlessService runs that
 * onScroll starts for later pages; both get it back through their prepare callbacks. Swiping an
 * item away removes it from the adapter and asks MyVideoDelistController to delist it, with the
 * outcome shown through DialogOverlay. Recording takes two activity results: RecordVideoActivity
 * returns a video, MyVideoActivity is started with it, and when that returns the list is cleared
 * and loaded again.
 */
package com.zalmerix.bigcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.zalmerix.bigcentral.activity.MyVideoActivity;
import com.zalmerix.bigcentral.activity.RecordVideoActivity;
import com.zalmerix.bigcentral.adapter.MyVideoListAdapter;
import com.zalmerix.bigcentral.controllers.MyVideoDelistController;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.AnimationUtil;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;
import com.zalmerix.bigcentral.views.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileMyVideosFragment extends ContentFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener, SwipeDismissListViewTouchListener.OnDismissListener, MyVideoDelistController.MyVideoDelistControllerView {
	public final static String TAG = ProfileMyVideosFragment.class.getSimpleName();
	
    /**
     * The two request codes tell onActivityResult which started activity is reporting back.
     */
    private final static int REQUEST_CREATE_VIDEO = 1;
    protected final static int REQUEST_TAKE_VIDEO = 2;

	private View mLayout;
	private TextView mTextError;
	private ProgressBar mProgress;
	private TextView mTextListLoading;
	private ListView mList;
	private SwipeDismissListViewTouchListener mSwipeDismissListener;
    private MyVideoListAdapter mAdapter;
		private JSONService mService;
	/**
	 * True from the moment onScroll starts a next-page load until one of the three endless
	 * callbacks clears it, so repeated scroll events cannot start overlapping loads.
	 */
	private boolean mIsExpanding = false;
	private MyVideoDelistController mController;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_profile_myvideos_list, container, false);
		// The same JSONService is returned by onRefreshPrepare and onEndlessPrepare, so the
		// has(NEXT) check in onScroll reads the service the loads themselves use.
		mService = new JSONService(new APIService(getActivity()).applicantVideo(), getActivity(), 0L);
        
        getElements();        
        setFonts();
        setList();
        
		// The first page arrives in onRefreshSuccess, or one of the two refresh failure callbacks
		// runs instead.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		
		// The controller reports back through onMyVideoDelistSuccess and onMyVideoDelistError.
		mController = new MyVideoDelistController(this);
		
        return mLayout;
	}
			
    @Override
    protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.profile_myvideos_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.profile_myvideos_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.profile_myvideos_list_error);
		mTextListLoading = (TextView) mLayout.findViewById(R.id.profile_myvideos_list_loading);
    }

	/**
	 * Must run after getElements, because every step here uses mList.
	 */
	private void setList() {
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mAdapter = new MyVideoListAdapter(getActivity());
		mList.setAdapter(mAdapter);
		
	    // Create a ListView-specific touch listener. ListViews are given special treatment because
	    // by default they handle touches for their list items... i.e. they're in charge of drawing
	    // the pressed state (the list selector), handling list item clicks, etc.
	    mSwipeDismissListener = new SwipeDismissListViewTouchListener(mList, this);
		
		// The swipe listener takes over touches on the list; onScrollStateChanged switches it off
		// during touch scrolling.
		mList.setOnTouchListener(mSwipeDismissListener);
		mList.setOnScrollListener(this);
	}
	
	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_myvideos));
		actionBar.setActionImage(R.drawable.actionbar_record);
		// When the "PrefVideoHowtoRemind" preference is true (true if never set) and no how-to
		// overlay is shown, the first tap adds the overlay; otherwise any shown overlay is removed
		// and recording starts.
		actionBar.getButtonAction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Fragment fragmentHowto = getFragmentManager().findFragmentByTag(VideoHowtoFragment.TAG);

		        if (SharedPreferencesUtil.getBoolean(getActivity(), "PrefVideoHowtoRemind", true) && fragmentHowto == null) {
		            // Getting a help from the how-to?
		        	VideoHowtoFragment fragment = VideoHowtoFragment.newInstance();
		            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		            fragmentTransaction.add(android.R.id.content, fragment, VideoHowtoFragment.TAG);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
		            
		            // Running the commit at once means a quick second tap finds the overlay by tag
		            // and goes on to recording instead of adding a second copy.
		            getFragmentManager().executePendingTransactions();
		        }
		        else {
		        	if (fragmentHowto != null) {
		            	// Remove the how to fragment from the back stack
		                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		                fragmentTransaction.remove(fragmentHowto);
		                fragmentTransaction.commit();
		                // popBackStack drops the back stack entry that was added together with the
		                // overlay.
		                getFragmentManager().popBackStack();
					}
		        	
		    		// Start recording a video
		    		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		    		// Started from the fragment, so the result comes to this fragment's
		    		// onActivityResult with REQUEST_TAKE_VIDEO.
		    		startActivityForResult(intent, REQUEST_TAKE_VIDEO);
		        }
			}
		});
	}

	@Override
	public JSONService onEndlessPrepare() {
		return mService;
	}

	@Override
	public void onEndlessSuccess(JSONObject data) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		
		// An empty page leaves the adapter unchanged; a non-empty one is added after the existing
		// rows.
		ArrayList<MyVideo> applicantvideos = MyVideo.constructFromDocument(data);
		if (applicantvideos.size() > 0) {
			mAdapter.append(applicantvideos);
		}
		
		// Clearing the flag lets the next scroll near the end start the following page.
		mIsExpanding = false;
	}

	@Override
	public void onEndlessError(String error) {
		AnimationUtil.fadeOut(getActivity(), mTextListLoading);
		// A failed page is dropped without a message; only the flag is cleared, so a later scroll
		// can start the load again.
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
		// A non-empty first page replaces the adapter's rows; an empty one leaves what the adapter
		// already holds, which after the clear in onActivityResult is nothing.
		ArrayList<MyVideo> applicantvideos = MyVideo.constructFromDocument(data);
		if (applicantvideos.size() > 0) {
			mAdapter.set(applicantvideos);
		}

		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_profile);
		mTextError.setVisibility(View.GONE);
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
		// Unlike onRefreshError, a missing connection switches to the activity background and
		// shows the no-connection text.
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
		MyVideo item = (MyVideo) parent.getItemAtPosition(position);
		
		// An item without a video passes an empty stream URL, so getStreamUrl is never called on
		// null.
		ContentFragment fragment = MyVideoFragment.newInstance(item.getId(), item.getThumbnailUrl(), item.getTitle(), item.getVideo() != null ? item.getVideo().getStreamUrl() : "");
		((ContentActivity) getActivity()).addContentFragment(fragment, MyVideoFragment.TAG, true);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Disable swipe-to-dismiss while the list is being scrolled by touch.
	    mSwipeDismissListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Starts a load when four or fewer rows remain below the visible ones; with 20 rows,
		// firstVisibleItem 10 and 6 visible, 20 - 16 = 4 triggers it, while at firstVisibleItem 9
		// the result is 5 and nothing happens.
		if (totalItemCount - (visibleItemCount + firstVisibleItem) <= 4) {
			// has(NEXT) stops paging once the service reports no further page.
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
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	Intent intentCreate;
        switch (requestCode) {
		case REQUEST_TAKE_VIDEO:
			// A cancelled recording does nothing; on success the "ExtraVideo" string is passed on
			// to MyVideoActivity under the same key.
			if (resultCode == Activity.RESULT_OK) {
				intentCreate = new Intent(getActivity(), MyVideoActivity.class);
				
	        	intentCreate.putExtra("ExtraVideo", data.getStringExtra("ExtraVideo"));
	        	startActivityForResult(intentCreate, REQUEST_CREATE_VIDEO);
			}
			break;
		case REQUEST_CREATE_VIDEO:
			// Runs whatever the result code: the progress bar is shown, the error text is hidden,
			// the adapter is emptied and a fresh first-page load begins.
			mProgress.setVisibility(View.VISIBLE);
			mTextError.setVisibility(View.GONE);

	        mAdapter.clear();
	        
	        new RefreshService(getApplication().getApplicationContext(), this).execute();
			break;
		default:
			break;
		}
    }

    /**
     * Callback method to be invoked when an item in this ListView has been dismissed.
     *
     * @param listView The originating {@link ListView}.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order for   convenience.
     */
	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		// Positions come in descending order, so removing one does not shift those still to come;
		// for [5, 2], removing row 5 leaves row 2 in place. The id is read before the row is
		// removed.
		for (int position:reverseSortedPositions) {
			long objectId = mAdapter.getItem(position).getId();

			mAdapter.remove(position);
			
			// A loading overlay and a delist request are issued for every dismissed position; the
			// controller callbacks then show success or the error.
			DialogOverlay.showLoading(getFragmentManager(), false);
			mController.beginDelist(objectId, getActivity());
		}
		// The adapter is notified once, after all removals.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMyVideoDelistSuccess() {
		// The success overlay is shown with an empty message.
		DialogOverlay.showSuccess(getFragmentManager(), "");
	}

	@Override
	public void onMyVideoDelistError(String error) {
		DialogOverlay.showError(getFragmentManager(), error);
	}
}
