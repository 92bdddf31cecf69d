/*
 * Shows one job or coaching entity on screen. The entity comes either from JSON passed in the
 * fragment arguments or, by id, from EntityController, whose result arrives through
 * onEntitySuccess or onEntityError. Once an entity is set, bindEntity fills the views, embeds a
 * video player child fragment, logs the view and, unless the no-forward flag is set, loads related
 * entities through RefreshService. The no-forward flag hides the related list and the apply
 * button, and related items always open as no-forward instances. Bookmark toggles, apply results
 * and comment results update this screen and invalidate the dashboard list.
 */
package com.zalmerix.bigcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ApplyActivity;
import com.zalmerix.bigcentral.activity.CommentsActivity;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.adapter.RelatedEntityListArrayAdapter;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.BookmarkController;
import com.zalmerix.bigcentral.controllers.EntityController;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Status;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DialogUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own button clicks and related-list item clicks, and receives the results of both
 * controllers it creates.
 */
public class EntityFragment extends ContentFragment
		implements View.OnClickListener, BookmarkController.BookmarkControllerView,
		EntityController.EntityControllerView, AdapterView.OnItemClickListener {
	
	/**
	 * Null until the argument JSON parses or onEntitySuccess delivers an entity; while null,
	 * bindEntity does nothing and updateActionBar shows no bookmark image.
	 */
	private Entity mEntity;

    private TextView mTextTitle, mTextLocation, mTextDescription, mTextSalary,
    	mTextContractType, mTextPhone, mApplied, mTextRelatedTitle, mTextError;
    
    private Button mButtonComments, mButtonApply, mButtonShare;
    
    private ListView mListRelated;
    private RelatedEntityListArrayAdapter mRelatedAdapter;
    /**
     * Related-entities request with a short cache expiry, built in getEntity only when mNoForward
     * is false; RelatedEntity hands it to RefreshService.
     */
    private JSONService mRelatedService;
    
    private ScrollView mScroll;
    private ProgressBar mProgress;
    
    private View mLayout;
    
    private EntityController mController;
    private BookmarkController mControllerBookmarks;

    public static final String TAG = EntityFragment.class.getSimpleName(); 
    
    /**
     * Argument keys; EXTRA_ID is also reused as the entity id extra sent to ApplyActivity.
     */
    private static final String 
    	EXTRA_JSON = "json",
    	EXTRA_ID = "id",
    	EXTRA_NOFORWARD = "noforward";
    
    /**
     * Result code that onActivityResult treats as a completed application for a REQUEST_APPLY
     * result.
     */
    public static final int RESULT_APPLIED = 1;
    
    /**
     * Distinguish which started activity a result in onActivityResult belongs to.
     */
    private static final int 
    	REQUEST_APPLY = 6,
    	REQUEST_COMMENTS = 11;
    	
    /**
     * Read from the arguments in onCreateView; when true, no related request is built or run and
     * the related list and apply button are hidden.
     */
    private boolean mNoForward;
    
    /**
     * JSONObject cannot go in a Bundle, so it is stored as a string; getEntity parses it back and
     * binds at once without a network fetch.
     */
    public static EntityFragment newInstance(JSONObject data) {
    	EntityFragment fragment = new EntityFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString(EXTRA_JSON, data.toString());
    	bundle.putBoolean(EXTRA_NOFORWARD, false);
    	fragment.setArguments(bundle);
    	return fragment;
    }
    
    /**
     * Only the id is stored, so the entity is fetched through EntityController when the device is
     * connected.
     */
    public static EntityFragment newInstance(long id) {
    	EntityFragment fragment = new EntityFragment();
    	Bundle bundle = new Bundle();
    	bundle.putLong(EXTRA_ID, id);
    	bundle.putBoolean(EXTRA_NOFORWARD, false);
    	fragment.setArguments(bundle);
    	return fragment;
    }

    /**
     * No-forward variant by id: no related list and no apply button.
     */
    public static EntityFragment newInstanceNoForward(long id) {
    	EntityFragment fragment = new EntityFragment();
    	Bundle bundle = new Bundle();
    	bundle.putLong(EXTRA_ID, id);
    	bundle.putBoolean(EXTRA_NOFORWARD, true);
    	fragment.setArguments(bundle);
    	return fragment;
    }
    
    /**
     * No-forward variant used by onItemClick, so an entity opened from a related list shows no
     * related list of its own.
     */
    public static EntityFragment newInstanceNoForward(JSONObject data) {
    	EntityFragment fragment = new EntityFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString(EXTRA_JSON, data.toString());
    	bundle.putBoolean(EXTRA_NOFORWARD, true);
    	fragment.setArguments(bundle);
    	return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Created in onCreate, while EntityController is created in onCreateView; onDestroy
    	// releases both.
    	mControllerBookmarks = new BookmarkController(this);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_entity, container, false);
		
		mNoForward = getArguments().getBoolean(EXTRA_NOFORWARD);
		mController = new EntityController(this);
		
		// getElements must run first: setFonts, setListeners and getEntity all dereference the
		// view fields it fills.
		getElements();
		setFonts();
		setListeners();
		
		// Shows a zero count until bindComments writes the entity's real count.
		String numComments = String.format(getResources().getString(R.string.comments_num_comments), 0);
		mButtonComments.setText(numComments);
		
		// With JSON arguments this calls bindEntity straight away, which reads mNoForward and
		// mController, so both are set above.
		getEntity();
		
		if (!mNoForward) {
			setRelatedAdapter();
		} else {
			mLayout.findViewById(R.id.entity_related_container).setVisibility(View.GONE);
			mButtonApply.setVisibility(View.GONE);
		}
		
		return mLayout;
	}
	
	/**
	 * A JSONException leaves mEntity null, so the code falls through to the id path below.
	 */
	private void getEntity() {
		Bundle bundle = getArguments();
		
		if (bundle.containsKey(EXTRA_JSON)) {
			try {
				mEntity = Entity.constructFromJSON(new JSONObject(bundle.getString(EXTRA_JSON)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
		// No entity yet: the related request and the fetch both use the id argument. When offline,
		// nothing is fetched; the progress bar is hidden and a no-connection message is shown
		// instead.
		if (mEntity == null) {
			if (!mNoForward) {
				mRelatedService = new JSONService(new APIService(getActivity()).related(bundle.getLong(EXTRA_ID)), getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
			}
			
			if (CommunicationUtility.isConnected(getActivity())) {
				mController.beginGetEntity(bundle.getLong(EXTRA_ID), getActivity());
			} else {
				mProgress.setVisibility(View.GONE);
				mLayout.setBackgroundResource(R.drawable.background_activity);
				
				mTextError.setText(getString(R.string.error_noconnection_page));
				mTextError.setVisibility(View.VISIBLE);
			}
		} else {
			// Entity already parsed: the related request uses the entity's own id and the views
			// are bound immediately.
			if (!mNoForward) {
				mRelatedService = new JSONService(new APIService(getActivity()).related(mEntity.getId()), getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
			}
			
			bindEntity();
		}
	}
	
	private void setListeners() {
		mButtonComments.setOnClickListener(this);
		mButtonApply.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		mTextPhone.setOnClickListener(this);
		mListRelated.setOnItemClickListener(this);
	}
	
	/**
	 * Only called when mNoForward is false; onItemClick and RelatedEntity.onRefreshSuccess both
	 * use this adapter.
	 */
	private void setRelatedAdapter() {
		mRelatedAdapter = new RelatedEntityListArrayAdapter(getActivity());
		mListRelated.setAdapter(mRelatedAdapter);
	}

	@Override
	protected void getElements() {
		mTextTitle = (TextView)mLayout.findViewById(R.id.entity_title);
		mTextLocation = (TextView)mLayout.findViewById(R.id.entity_location);
		mTextDescription = (TextView)mLayout.findViewById(R.id.entity_description);
		mTextSalary = (TextView)mLayout.findViewById(R.id.entity_salary);
		mTextContractType = (TextView)mLayout.findViewById(R.id.entity_contract_type);
		mButtonComments = (Button)mLayout.findViewById(R.id.entity_comments);
		mTextPhone = (TextView)mLayout.findViewById(R.id.entity_phone);
		mButtonApply = (Button)mLayout.findViewById(R.id.entity_button_apply);
		mButtonShare = (Button)mLayout.findViewById(R.id.entity_button_share);
		mApplied = (TextView)mLayout.findViewById(R.id.entity_applied);
		mListRelated = (ListView)mLayout.findViewById(R.id.entity_related);
		mTextRelatedTitle = (TextView)mLayout.findViewById(R.id.entity_related_title);
		
		mScroll = (ScrollView)mLayout.findViewById(R.id.entity_scroll);
		mProgress = (ProgressBar)mLayout.findViewById(R.id.entity_progress);
		mTextError = (TextView)mLayout.findViewById(R.id.entity_error);
	}
	
	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity)getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		
		if (mEntity != null) {
			if (mEntity.getType().compareTo("job") == 0) {
				actionBar.setTitle(getString(R.string.title_jobs));
			} else {
				actionBar.setTitle(getString(R.string.title_coaching));
			}
		}

		if (mEntity != null) {
			if (mEntity.isBookmarked()) {
				actionBar.setActionImage(R.drawable.actionbar_bookmarked);
			} else {
				actionBar.setActionImage(R.drawable.actionbar_bookmark);
			}
		} else {
			actionBar.setActionImage(0);
		}
		
		actionBar.getButtonAction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order: connection, then entity, then signed-in user. A signed-out
				// user gets the sign-in screen instead of a bookmark request.
				if (CommunicationUtility.isConnected(getActivity())) {
					if (mEntity != null) {
						if (BigCentralAuth.hasUser(getActivity())) {
							DialogOverlay.showLoading(getFragmentManager(), false);
							// Requests the opposite of the current state; mEntity itself is
							// flipped only in onBookmarkSuccess, so a failed request leaves it
							// unchanged.
							mControllerBookmarks.beginBookmark(mEntity.getId(), !mEntity.isBookmarked(), getActivity());
						} else {
							Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
							startActivity(intent);
						}
					}
				} else {
					DialogUtility.showNoConnection(getActivity());
				}
			}
		});
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		String
			fontBold = getString(R.string.font_bold),
			fontDefault = getString(R.string.font_default);
		
		FontUtil.getInstance().setFont(mTextTitle, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextLocation, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextSalary, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextContractType, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextPhone, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextRelatedTitle, context, fontBold, false);

		FontUtil.getInstance().setFont(mTextDescription, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextError, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonApply, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonShare, context, fontDefault, false);
		FontUtil.getInstance().setFont(mButtonComments, context, fontDefault, false);
	}
	
	@Override
	public void onBookmarkSuccess() {
		// getActivity() returns null once the fragment is detached, so a late callback changes
		// nothing.
		Activity activity = getActivity();
		
		if (activity != null) {
			ActionBarFragment actionBar = ((ContentActivity)activity).getActionBarFragment();

			// Flips the local flag to the state that was requested in updateActionBar, then
			// matches the icon to it.
			mEntity.setBookmarked(!mEntity.isBookmarked());
			if (mEntity.isBookmarked()) {
				actionBar.setActionImage(R.drawable.actionbar_bookmarked);
			} else {
				actionBar.setActionImage(R.drawable.actionbar_bookmark);
			}
			
			DialogOverlay.hide(getFragmentManager());
			
			// Invalidates the dashboard list so it no longer shows the old bookmark state.
			DashboardFragment dashboardFrament = (DashboardFragment)((ContentActivity)activity).getContentFragment(DashboardFragment.TAG);
			dashboardFrament.invalidateList();
		}
	}
	
	@Override
	public void onBookmarkError(String error) {
		DialogOverlay.showError(getFragmentManager(), error);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.entity_phone:
				if (mEntity != null) {
					// Locale.US keeps the formatting independent of the device locale; ACTION_DIAL
					// opens the dialer with the number filled in rather than placing the call.
					String telUri = String.format(Locale.US, "tel:%s", mEntity.getPhone());
				    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
				    startActivity(call);
				}
				break;
				
			case R.id.entity_button_apply:
				// Needs a connection and a signed-in user; ApplyActivity receives the id and the
				// full entity JSON, and its result returns under REQUEST_APPLY.
				if (CommunicationUtility.isConnected(getActivity())) {
					if (BigCentralAuth.hasUser(getActivity())) {
						Intent intent = new Intent(getActivity(), ApplyActivity.class);
						intent.putExtra(EXTRA_ID, mEntity.getId());
						intent.putExtra("entity", mEntity.getJSON().toString());
						startActivityForResult(intent, REQUEST_APPLY);
					} else {
						Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
						startActivity(intent);
					}
				} else {
					DialogUtility.showNoConnection(getActivity());
				}

				break;
			
			case R.id.entity_button_share:
				// The message is chosen by type and filled with the title and share URL;
				// bindEntity shows this button only when that URL is non-empty.
				String shareMessage;
				if (mEntity.getType().compareTo("job") == 0) {
					shareMessage = String.format(getString(R.string.share_job),
							mEntity.getTitle(), mEntity.getShareUrl());
				} else {
					shareMessage = String.format(getString(R.string.share_coaching),
							mEntity.getTitle(), mEntity.getShareUrl());
				}
				
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
				break;
			
			case R.id.entity_comments:
				// Signed-out users get the sign-in screen; otherwise CommentsActivity opens with a
				// slide-in animation and its result returns under REQUEST_COMMENTS.
				if (BigCentralAuth.hasUser(getActivity())) {
					Intent intent = new Intent(getActivity(), CommentsActivity.class);
					intent.putExtra("ExtraId", mEntity.getId());
					startActivityForResult(intent, REQUEST_COMMENTS);
					getActivity().overridePendingTransition(R.anim.activity_slidein, R.anim.activity_hide);
				} else {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}

				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The nested video player's fullscreen result comes back through this fragment.
		Fragment player = getChildFragmentManager().findFragmentById(R.id.entity_video);
		if (player != null) player.onActivityResult(requestCode, resultCode, data);
		
		// A successful application swaps the apply button for the applied label and invalidates
		// the dashboard list.
		if (requestCode == REQUEST_APPLY && resultCode == RESULT_APPLIED) {
			mButtonApply.setVisibility(View.GONE);
			mApplied.setVisibility(View.VISIBLE);
			
			ContentActivity activity = (ContentActivity)getActivity();
			DashboardFragment dashboardFrament = (DashboardFragment)activity.getContentFragment(DashboardFragment.TAG);
			dashboardFrament.invalidateList();
		} else if (requestCode == REQUEST_COMMENTS && resultCode == Activity.RESULT_OK) {
			// Adds the returned count to the stored one, e.g. 4 existing plus 2 added gives 6; a
			// missing extra adds 0.
			int commentsAdded = data.getIntExtra("ExtraCommentsAdded", 0);
			mEntity.setCommentCount(mEntity.getCommentCount() + commentsAdded);
			bindComments();
			
			ContentActivity activity = (ContentActivity)getActivity();

			DashboardFragment dashboardFrament = (DashboardFragment)activity.getContentFragment(DashboardFragment.TAG);
			dashboardFrament.invalidateList();
		}
	}
	
	@Override
	public void onEntitySuccess(Entity entity) {
		mEntity = entity;
		bindEntity();
	}
	
	/**
	 * Called once the entity is known, either directly from getEntity or from onEntitySuccess.
	 */
	private void bindEntity() {
		if (mEntity != null) {
			// Upper-cases the title and appends a colon, e.g. "Chef" becomes "CHEF:".
			String entityTitle = String.format("%s:", mEntity.getTitle().toUpperCase(Locale.US));
			
			// The player child fragment is added only when a stream URL exists; otherwise its
			// container is hidden.
			if (mEntity.getVideo() != null && mEntity.getVideo().getStreamUrl() != null) {
				VideoPlayerFragment videoFragment = VideoPlayerFragment.newInstance(null,
						mEntity.getVideo().getStreamUrl(), mEntity.getThumbnailUrl(), false, 0);
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.entity_video, videoFragment);
				fragmentTransaction.commit();
			} else {
				mLayout.findViewById(R.id.entity_video).setVisibility(View.GONE);
			}
			
			mTextTitle.setText(entityTitle);
			if (mEntity.getDepartment() != null) {
				// Shown as department number, " - ", then city; without a department the location
				// line is hidden.
				mTextLocation.setText(mEntity.getDepartment().getNo() + " - " + mEntity.getCity());
			} else {
				mTextLocation.setVisibility(View.GONE);
			}
			// The description is HTML and is rendered through Html.fromHtml.
			mTextDescription.setText(Html.fromHtml(mEntity.getDescription()));
			
			// Jobs show salary and contract type. They show the applied label when a status other
			// than NONE exists, and otherwise the apply button.
			if (mEntity.getType().compareTo("job") == 0) {
				String jobSalary = String.format("%s %s",
						getResources().getString(R.string.entity_salary_prefix),
						mEntity.getSalary());
				mTextSalary.setText(jobSalary);
				mTextContractType.setText(mEntity.getContractType());
				
				if (mEntity.getStatus() != null 
						&& mEntity.getStatus().getStatus() != Status.State.NONE) {
					mApplied.setVisibility(View.VISIBLE);
				} else {
					mButtonApply.setVisibility(View.VISIBLE);
				}
				
			} else {
				// Coaching entities relabel the related list and hide contract type, phone,
				// location and apply button.
				mTextRelatedTitle.setText(getResources().getString(R.string.related_coaching_jobs));
				mTextContractType.setVisibility(View.GONE);
				mTextPhone.setVisibility(View.GONE);
				mTextLocation.setVisibility(View.GONE);
				
				mButtonApply.setVisibility(View.GONE);
			}
			
			// Runs after the type branch, so any non-null phone is shown again, coaching included.
			String phoneNo = mEntity.getPhone();
			if (phoneNo != null) {
				mTextPhone.setText(String.format(getString(R.string.entity_contact_number), phoneNo));
				mTextPhone.setVisibility(View.VISIBLE);
			}
			
			bindComments();
		    
			// Run after mEntity is set so the action bar title and bookmark icon reflect this
			// entity.
			updateActionBar();
			
			// Swaps the progress bar and error text for the loaded content.
			mScroll.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mLayout.setBackgroundResource(R.color.background_activity);
			mTextError.setVisibility(View.GONE);
			
			// RelatedEntity supplies mRelatedService, which getEntity built for this same
			// mNoForward condition.
			if (!mNoForward) {
				new RefreshService(getApplication().getApplicationContext(),
					new RelatedEntity()).execute();
			}
			
			// Logs the view with id and checksum; both callbacks for this request do nothing.
			mController.beginLogView(mEntity.getId(), mEntity.getChecksum(), getActivity());
			
			if (mEntity.getShareUrl() != null && !mEntity.getShareUrl().isEmpty()) {
				mButtonShare.setVisibility(View.VISIBLE);
			} else {
				mButtonShare.setVisibility(View.GONE);
			}
		}
	}
	
	private void bindComments() {
		// Formats the entity's comment count into the comments button text; it needs mEntity to be
		// non-null.
		String numComments = String.format(getResources().getString(R.string.comments_num_comments),
				mEntity.getCommentCount());
		mButtonComments.setText(numComments);
	}
	
	@Override
	public void onEntityError(String error) {
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.drawable.background_activity);
		
		mTextError.setText(getString(R.string.error));
		mTextError.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLogViewSuccess() {
		// Do nothing...
	}
	
	@Override
	public void onLogViewError(String error) {
		// Do nothing...
	}
	
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity item = mRelatedAdapter.getItem(position);
		ContentFragment fragment = EntityFragment.newInstanceNoForward(item.getJSON());
		((ContentActivity)getActivity()).addContentFragment(fragment, getTag(id), true);
	}
    
    /**
     * Appends the id to the class tag, e.g. id 42 gives "EntityFragment42".
     */
    public static String getTag (long id) {
    	return TAG.concat(String.valueOf(id));
    }

	@Override
	public void onDestroy() {
		if (mController != null) {
			mController.onDestroy();
		}
		if (mControllerBookmarks != null) {
			mControllerBookmarks.onDestroy();
		}
		
		super.onDestroy();
	}

    /**
     * Runs the related request started in bindEntity. A non-empty result fills the adapter. An
     * empty result, an error or no connection hides the whole related section, and every outcome
     * hides the related progress bar.
     */
    private class RelatedEntity implements RefreshService.RefreshServiceListener {
		@Override
		public JSONService onRefreshPrepare() {
			return mRelatedService;
		}
	
		@Override
		public void onRefreshSuccess(JSONObject data) {
			ArrayList<Entity> related = Entity.constructFromDocument(data);
			
			if (related.size() > 0) {
				mRelatedAdapter.set(related);
				mLayout.findViewById(R.id.entity_related_progress).setVisibility(View.GONE);
			} else {
				mLayout.findViewById(R.id.entity_related_progress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.entity_related_container).setVisibility(View.GONE);
			}
		}
	
		@Override
		public void onRefreshError(String error) {
			mLayout.findViewById(R.id.entity_related_progress).setVisibility(View.GONE);
			mLayout.findViewById(R.id.entity_related_container).setVisibility(View.GONE);
		}
	
		@Override
		public void onRefreshNoConnection() {
			mLayout.findViewById(R.id.entity_related_progress).setVisibility(View.GONE);
			mLayout.findViewById(R.id.entity_related_container).setVisibility(View.GONE);
		}
    }
}
