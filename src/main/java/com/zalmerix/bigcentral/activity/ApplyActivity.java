/*
 * Screen where the user picks one of their own videos to attach to an application for the entity
 * passed in EXTRA_ENTITY, then confirms and submits it. A ViewFlipper holds two steps: child 0 is
 * the paged video list and child 1 is a summary of the chosen entity and video. One JSONService
 * feeds both RefreshService, which loads the first page, and EndlessService, which appends later
 * pages as the list nears its end; mIsExpanding keeps those loads from overlapping. The action bar
 * button records a new video on step 0 and submits through ApplicationController on step 1. A
 * finished recording goes through MyVideoActivity and then reloads the list.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.adapter.ApplicationVideoListAdapter;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.ApplicationController;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.fragment.VideoHowtoFragment;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.MyVideo;
import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.EndlessService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.ImageViewUtility;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application activity 
 * @see com.zalmerix.bigcentral.activity.DialogActivity
 * @see com.zalmerix.bigcentral.controllers.ApplicationController.ApplicationControllerView
 */
public class ApplyActivity extends DialogActivity implements AdapterView.OnItemClickListener, IRecordVideo, RefreshService.RefreshServiceListener, EndlessService.EndlessServiceListener, AbsListView.OnScrollListener, View.OnClickListener, ApplicationController.ApplicationControllerView {
	
	private static final String TAG = ApplyActivity.class.getSimpleName();
	
	/**
	 * Extra parameter for video user picked to apply
	 * */
	public static final String EXTRA_VIDEO = "ExtraVideo";
	
	/**
	 * Extra paramater for the entity object user picked to apply
	 * */
	public static final String EXTRA_ENTITY = "entity";
	
	/**
	 * Extra paramater for entity id
	 * */
	public static final String EXTRA_ID = "id";
	
	/**
	 * Request code for recording a video
	 * */
	private static final int REQUEST_TAKE_VIDEO = 1;

	/**
	 * Request code for creating a video
	 * */
	private static final int REQUEST_CREATE_VIDEO = 2;
	
	/**
	 * Flipper element
	 * */
	private ViewFlipper mViewFlipper;
	
	/**
	 * Video list
	 * */
	private ListView mListVideos;
	
	/**
	 * Progress bar element
	 * */
	private ProgressBar mProgress;
	
	/**
	 * Controller
	 * */
	private ApplicationController mController;
	
	/**
	 * Adapter for the list
	 * */
	private ApplicationVideoListAdapter mAdapter;
	
	/**
	 * JSON Service for videos list
	 * */
	private JSONService mVideoService;
	
	/**
	 * Flag to know if we are expanding the list (scrolling down)
	 * */
	private boolean mIsExpanding = false;
	
	/**
	 * Apply for job thumbnail
	 * */
	private ImageView mImageEntityThumbnail;
	
	/**
	 * Apply for job title
	 * */
	private TextView mTextEntityTitle;
	
	/**
	 * Apply for job description 
	 */
	private TextView mTextEntityDescription;
	
	/**
	 * Apply for job location 
	 */
	private TextView mTextEntityLocation;
	
	/**
	 * Video layout
	 * */
	private ViewGroup mLayoutVideo;
	
	/**
	 * Video thumbnail element
	 * */
	private ImageView mImageVidThumbnail;
	
	/**
	 * Video title
	 * */
	private TextView mTextVidTitle;
	
	/**
	 * Job selected for application
	 * */
	private Entity mSelectedEntity;
	
	/**
	 * Video chosen by user for application
	 * */
	private MyVideo mSelectedVideo;
	
	/**
	 * Text element for user name
	 * */
	private TextView mTextName;
	
	/**
	 * Text element for user email
	 * */
	private TextView mTextEmail;
	
	/**
	 * Text element for user phone
	 * */
	private TextView mTextTelephone;
	
	/**
	 * These three section headings are only looked up in getElements and given the bold font in
	 * setFonts; no text is set on them here.
	 */
	private TextView mTextYourApplyingFor;
	
	private TextView mTextYourProfile;
	
	private TextView mTextYourVideo;
	
	/**
	 * On activity created
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Activity created");
		setContentView(R.layout.activity_apply);				
		// The controller is created before anything else so that onDestroy and onActionBarSuccess
		// can use it.
		mController = new ApplicationController(this);
		// Views must be found before setFonts, setAdapter and setListeners touch them.
		getElements();
		setFonts();
		// The service has to exist before the RefreshService below runs, because that service asks
		// for it through onRefreshPrepare.
		mVideoService = new JSONService(new APIService(this).applicantVideo(), this, 0L);
		setAdapter();
		setListeners();
		new RefreshService(getApplicationContext(), this).execute();
		// If the extra is not valid JSON, only the stack trace is printed and mSelectedEntity
		// stays null. onItemClick and the submit step both read it.
		try {
			mSelectedEntity = Entity
					.constructFromJSON(new JSONObject(getIntent().getStringExtra(EXTRA_ENTITY)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after getElements so that getActionBarFragment already returns the fragment
		// found by super.getElements.
		setupActionBar();
	}
	
	private void setListeners(){
		mListVideos.setOnScrollListener(this);
		mListVideos.setOnItemClickListener(this);
		mLayoutVideo.setOnClickListener(this);
	}
	
	private void setAdapter(){
		mAdapter = new ApplicationVideoListAdapter(this);
		mListVideos.setAdapter(mAdapter);
	}
	
	/**
	 * Retrieves elements form the view
	 * */
	@Override
	protected void getElements(){
		// The base class finds the action bar and drawer fragments; setupActionBar and
		// onBackPressed rely on the action bar fragment.
		super.getElements();
		mViewFlipper = (ViewFlipper)findViewById(R.id.apply_flipper);
		mListVideos = (ListView)findViewById(R.id.apply_videos_list);
		mProgress = (ProgressBar)findViewById(R.id.apply_videos_progress);
		mImageEntityThumbnail = (ImageView)findViewById(R.id.apply_job_thumbnail);
		mTextEntityTitle = (TextView)findViewById(R.id.apply_job_title);
		mTextEntityDescription = (TextView)findViewById(R.id.apply_job_description);
		mTextEntityLocation = (TextView)findViewById(R.id.apply_job_location);
		mLayoutVideo = (ViewGroup)findViewById(R.id.apply_video);
		mImageVidThumbnail = (ImageView)findViewById(R.id.apply_video_thumbnail);
		mTextVidTitle = (TextView)findViewById(R.id.apply_video_title);
		mTextName = (TextView)findViewById(R.id.apply_name);
		mTextEmail = (TextView)findViewById(R.id.apply_email);
		mTextTelephone = (TextView)findViewById(R.id.apply_telephone);
		// The stored user fills in the name and email. The telephone view is found but never given
		// text here.
		User user = BigCentralAuth.getUserData(this);
		mTextName.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
		mTextEmail.setText(String.format(this.getString(R.string.apply_email), user.getEmail()));
		mTextYourApplyingFor = (TextView)findViewById(R.id.apply_your_applying_for);
		mTextYourProfile = (TextView)findViewById(R.id.apply_your_profile);
		mTextYourVideo = (TextView)findViewById(R.id.apply_your_video);
	}
	
	@Override
	protected void setFonts(){
		String lBold = getString(R.string.font_bold);
		String lRegular = getString(R.string.font_default);
		String lItalic = getString(R.string.font_italic);
		FontUtil.getInstance().setFont(mTextEntityTitle, this, lBold, false);
		FontUtil.getInstance().setFont(mTextEntityLocation, this, lBold, false);
		FontUtil.getInstance().setFont(mTextVidTitle, this, lBold, false);
		FontUtil.getInstance().setFont(mTextYourApplyingFor, this, lBold, false);
		FontUtil.getInstance().setFont(mTextYourProfile, this, lBold, false);
		FontUtil.getInstance().setFont(mTextYourVideo, this, lBold, false);
		FontUtil.getInstance().setFont(mTextEntityDescription, this, lRegular, false);
		FontUtil.getInstance().setFont(mTextName, this, lRegular, false);
		FontUtil.getInstance().setFont(mTextEmail, this, lRegular, false);
		FontUtil.getInstance().setFont(mTextTelephone, this, lRegular, false);
		FontUtil.getInstance().setFont((TextView)findViewById(R.id.apply_info), this, lItalic, false);		
	}
	
	/**
	 * On action bar cancel button clicked
	 * */
	@Override
	protected void onActionBarCancel() {
		finish();
	}
	
	/**
	 * On action bar success button clicked
	 * */
	@Override
	protected void onActionBarSuccess() {
		// Child 0 is the video list. Child 1 is the summary shown after onItemClick.
		if(mViewFlipper.getDisplayedChild() == 0){
			Fragment lFragment = getSupportFragmentManager().findFragmentByTag(VideoHowtoFragment.TAG);
			// The how-to overlay appears on the first press unless the preference is set to false.
			// A second press while it is showing takes the else branch, which removes the overlay
			// and opens the recorder.
			if(SharedPreferencesUtil.getBoolean(this, "PrefVideoHowtoRemind", true)
					&& lFragment == null){
				VideoHowtoFragment lHowToFragment = VideoHowtoFragment.newInstance();
				FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();
				lFragmentTransaction.add(android.R.id.content, lHowToFragment, VideoHowtoFragment.TAG);
				lFragmentTransaction.addToBackStack(null);
				lFragmentTransaction.commit();
				// Running the transaction now makes findFragmentByTag find the overlay on the very
				// next press.
				getSupportFragmentManager().executePendingTransactions();
			}else{
				if(lFragment != null){
					FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();
					lFragmentTransaction.remove(lFragment);
					lFragmentTransaction.commit();
					// Popping the back stack undoes the addToBackStack entry made when the overlay
					// was added.
					getSupportFragmentManager().popBackStack();
				}
				openVideoRecorder();
			}
		}else{
			// On the summary step, the entity and video ids go to the controller. Its outcome
			// arrives through onApplicationSuccess or onApplicationError, and the loading overlay
			// stays up until then.
			DialogOverlay.showLoading(getSupportFragmentManager(), false);			
			mController.beginApplication(mSelectedEntity.getId(), mSelectedVideo.getId(), this);
		}
	}

	/**
	 * On refresh prepare
	 * */
	@Override
	public JSONService onRefreshPrepare(){
		return mVideoService;
	}
	
	/**
	 * On refresh success
	 * */
	@Override
	public void onRefreshSuccess(JSONObject pResult) {
		// An empty first page leaves whatever the adapter already holds. The spinner is hidden
		// either way.
		ArrayList<MyVideo> lVideos = MyVideo.constructFromDocument(pResult);
		if(lVideos.size() > 0){
			mAdapter.set(lVideos);
		}		
		mProgress.setVisibility(View.GONE);
	}
	
	/**
	 * On refresh error
	 * */
	@Override
	public void onRefreshError(String pError) {
		mProgress.setVisibility(View.GONE);
	}
	
	/**
	 * On refresh no connection
	 * */
	@Override
	public void onRefreshNoConnection(){
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * On endless prepare
	 * */
	@Override
	public JSONService onEndlessPrepare() {						
		// Set here and by onScroll as the load starts, and cleared on success, error and no
		// connection alike. If any path left it true, scrolling would never load another page.
		mIsExpanding = true;
		return mVideoService;
	}	
	
	/**
	 * On endless success
	 * */
	@Override
	public void onEndlessSuccess(JSONObject pResult){
		// Later pages are appended instead of replacing the list, so earlier pages stay visible.
		ArrayList<MyVideo> lVideos = MyVideo.constructFromDocument(pResult);
		if(lVideos.size() > 0){
			mAdapter.append(lVideos);
		}			
		mIsExpanding = false;
	}

	/**
	 * On endless error
	 * */
	@Override
	public void onEndlessError(String pError) {
		mIsExpanding = false;
	}
	
	/**
	 * On endless no connection
	 * */
	@Override
	public void onEndlessNoConnection() {
		mIsExpanding = false;
	}
	
	/**
	 * On result from other activity
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData){
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only RESULT_OK is acted on; a cancelled recording or edit leaves the list as it is.
		if(pResultCode == RESULT_OK){
			switch(pRequestCode){
			case REQUEST_TAKE_VIDEO:
				// The recorder's result string is passed on to MyVideoActivity under the same
				// extra key. Its own OK result comes back as REQUEST_CREATE_VIDEO.
				Intent lIntent = new Intent(this, MyVideoActivity.class);
				lIntent.putExtra(EXTRA_VIDEO, pData.getStringExtra(EXTRA_VIDEO));
				startActivityForResult(lIntent, REQUEST_CREATE_VIDEO);
			break;
			case REQUEST_CREATE_VIDEO:
				// The list is emptied and reloaded from the first page so that the new video
				// appears. The same JSONService is reused.
				mAdapter.clear();
				mProgress.setVisibility(View.VISIBLE);
				new RefreshService(getApplicationContext(), this).execute();
			break;
			}
		}
	}
	
	/**
	 * On scroll (implementation required by interface)
	 * */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * On scroll
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This loads when four or fewer rows remain below the visible ones. For example, with
		// total 20, first 12 and visible 5, 20 - 17 = 3, so the next page loads; with first 10, 20
		// - 15 = 5, so nothing happens. Because onScroll fires often, the flag stops repeated
		// loads.
		if(totalItemCount - (visibleItemCount+firstVisibleItem) <= 4 && !mIsExpanding){			
			// A request is made only while the service reports a next page, so scrolling stops
			// fetching once the last page is in.
			if(mVideoService.has(JSONService.REQUEST_TYPE.NEXT)){
				mIsExpanding = true;
				new EndlessService(getApplicationContext(), this).execute();
			}
		}
	}
	
	/**
	 * On click
	 */
	@Override
	public void onClick(View pView) {
		switch(pView.getId()){
		// apply_video is only on the summary step, which onItemClick reaches after setting
		// mSelectedVideo.
		case R.id.apply_video:			
			Log.i(TAG, "Opening video " + Uri.parse(mSelectedVideo.getVideo().getStreamUrl()));
			Uri lVideoUri = Uri.parse(mSelectedVideo.getVideo().getStreamUrl());
			Intent lIntent = new Intent(Intent.ACTION_VIEW, lVideoUri);
			// setDataAndType gives the intent an explicit video/mp4 type, so apps that handle that
			// type can play the stream.
			lIntent.setDataAndType(lVideoUri, "video/mp4");
			startActivity(lIntent);
		break;
		}
	}

	/**
	 * On application success
	 */
	@Override
	public void onApplicationSuccess() {
		// The JSON disk cache is cleared before the screen closes.
		JSONDiskCache.getInstance().clearCache();
		// RESULT_FIRST_USER tells the caller that an application was sent. The cancel path
		// finishes without setting a result.
		setResult(RESULT_FIRST_USER);
		finish();		
	}
	
	/**
	 * On applicaition error
	 */
	@Override
	public void onApplicationError(String pError) {
		// The error text from the controller is not shown; the user always sees the generic
		// unknown error message.
		DialogOverlay.showError(getSupportFragmentManager(), getResources().getString(R.string.unknown_error));
	}

	/**
	 * Opens video recorder
	 */
	@Override
	public void openVideoRecorder(){
		Intent lIntent = new Intent(this, RecordVideoActivity.class);
		startActivityForResult(lIntent, REQUEST_TAKE_VIDEO);
	}
	
	@Override
	protected void setupActionBar(){
		super.setupActionBar();
		getActionBarFragment().setActionImage(R.drawable.actionbar_record);
		getActionBarFragment().setTitle(getString(R.string.title_apply));
	}
	
	@Override
	public void onBackPressed(){
		// On the summary step, back returns to the list with the reverse slide and the record
		// icon. It only leaves the screen from the list step.
		if(mViewFlipper.getDisplayedChild() == 1){
			getActionBarFragment().setActionImage(R.drawable.actionbar_record);
			mViewFlipper.setOutAnimation(this, R.anim.slideout_right);
			mViewFlipper.setInAnimation(this, R.anim.slidein_left);
			mViewFlipper.showPrevious();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * On activity destroyed
	 * */
	@Override
	protected void onDestroy(){		
		// The controller is checked for null because onDestroy can run even if onCreate did not
		// finish.
		if(mController != null){
			mController.onDestroy();
		}
		// The video thumbnail's bitmap is recycled before the activity is torn down.
		ImageViewUtility.recycleBitmap(mImageVidThumbnail);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		// The selection is stored right away. The view updates are posted and run later on the UI
		// thread.
		final MyVideo lVideo = mAdapter.getItem(pPosition);
		mSelectedVideo = lVideo;
		mViewFlipper.post(new Runnable(){
			@Override
			public void run(){
				ImageLoader.getInstance().displayImage(mSelectedEntity.getThumbnailUrl(), mImageEntityThumbnail);	
				mTextEntityTitle.setText(mSelectedEntity.getTitle());
				mTextEntityDescription.setText(mSelectedEntity.getShortDescription());
				// This prints the department number and the city, for example "75" and "Paris"
				// become "75 - Paris".
				mTextEntityLocation.setText(String.format("%s - %s", mSelectedEntity.getDepartment().getNo(), mSelectedEntity.getCity()));
				// A null or empty thumbnail URL shows the built-in placeholder instead of loading
				// an image.
				if(lVideo.getThumbnailUrl() != null && !lVideo.getThumbnailUrl().isEmpty()){
					ImageLoader.getInstance().displayImage(lVideo.getThumbnailUrl(), mImageVidThumbnail);				
				}else{
					mImageVidThumbnail.setImageResource(R.drawable.myvideo_no_thumb);
				}
				mTextVidTitle.setText(lVideo.getTitle());
				mViewFlipper.setOutAnimation(ApplyActivity.this, R.anim.slideout_left);
				mViewFlipper.setInAnimation(ApplyActivity.this, R.anim.slidein_right);
				mViewFlipper.showNext();
				// The tick icon marks that the next action bar press submits the application
				// instead of recording.
				getActionBarFragment().setActionImage(R.drawable.actionbar_tick);				
			}
		});		
	}
}
