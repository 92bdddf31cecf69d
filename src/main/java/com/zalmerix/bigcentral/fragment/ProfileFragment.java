/*
 * Shows a profile hub: the signed-in user's first name in upper case above five image buttons,
 * each opening a different profile sub-screen. onCreateView inflates the layout, finds the views
 * through getElements, applies the bold font through setFonts, fills in the name and then
 * registers this fragment as the click listener for every button. onClick maps the clicked view id
 * to a new ContentFragment and its tag and passes both to the hosting ContentActivity, so this
 * fragment must be attached to that activity type.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.util.FontUtil;

public class ProfileFragment extends ContentFragment implements View.OnClickListener {
	public final static String TAG = ProfileFragment.class.getSimpleName();	

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

	private View mLayout;
	private TextView mTextName;
	private ImageButton mButtonMyActivity;
	private ImageButton mButtonVideos;
	private ImageButton mButtonProfile;
	private ImageButton mButtonJobs;
	private ImageButton mButtonBookmarks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_profile, container, false);
        // User data is read once per view creation; when it is null the name view keeps whatever
        // text the layout gives it.
        User user = BigCentralAuth.getUserData(getActivity());
        
        // getElements has to run before setFonts and before the listeners are set, because both
        // use the view fields it fills from mLayout.
        getElements();
        
        setFonts();	        
		
        if (user != null) {
        	// toUpperCase() without a locale follows the device's default locale, so the case
        	// rules applied to the name depend on that setting.
        	mTextName.setText(user.getFirstName().toUpperCase());
		}
                
		// -------------------------------------------
		// Buttons
		mButtonMyActivity.setOnClickListener(this);
		mButtonVideos.setOnClickListener(this);
		mButtonProfile.setOnClickListener(this);
		mButtonJobs.setOnClickListener(this);
		mButtonBookmarks.setOnClickListener(this);

        return mLayout;
	}
			
    @Override
    protected void getElements() {
		mTextName = (TextView) mLayout.findViewById(R.id.profile_name);
		mButtonProfile = (ImageButton) mLayout.findViewById(R.id.profile_button_profile);
		mButtonVideos = (ImageButton) mLayout.findViewById(R.id.profile_button_videos);
		mButtonJobs = (ImageButton) mLayout.findViewById(R.id.profile_button_jobs);
		mButtonMyActivity = (ImageButton) mLayout.findViewById(R.id.profile_button_activity);
		mButtonBookmarks = (ImageButton) mLayout.findViewById(R.id.profile_button_bookmarks);
    }

	@Override
	public void updateActionBar() {
		// The cast throws ClassCastException if the host is not a ContentActivity; the shared
		// action bar is reset before this screen's title is set on it.
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_profile));
	}
	
    @Override
	protected void setFonts() {
    	Context context = getActivity();
    	String fontBold = getString(R.string.font_bold);
    	
    	FontUtil.getInstance().setFont(mTextName, context, fontBold, false);
	}

	@Override
	public void onClick(View v) {
        // All three stay null for an unknown view id, and then nothing is opened.
        ContentFragment fragment = null;
        Bundle bundle = null;
        String tag = null;
        
        switch (v.getId()) {
		case R.id.profile_button_profile:
			fragment = new ProfileEditFragment();
			tag = ProfileEditFragment.TAG;
			// Only the edit screen gets arguments. It gets a copy of this fragment's bundle so
			// that changes to the copy's entries don't alter ours, or null when this fragment has
			// none. Every other screen gets null arguments.
			bundle = this.getArguments() != null ? (Bundle) this.getArguments().clone() : null;
			break;
		case R.id.profile_button_videos:
			fragment = new ProfileMyVideosFragment();
	        tag = ProfileMyVideosFragment.TAG;
			break;
		case R.id.profile_button_jobs:
			fragment = new ProfileEntityListFragment();
	        tag = ProfileEntityListFragment.TAG;
			break;
		case R.id.profile_button_activity:
			fragment = new ProfileNewsFragment();
	        tag = ProfileNewsFragment.TAG;
			break;
		case R.id.profile_button_bookmarks:
			fragment = new ProfileBookmarkFragment();
	        tag = ProfileBookmarkFragment.TAG;
			break;
		default:
			break;
		}
        
        // Arguments are set before the fragment is handed to the activity, since a fragment's
        // arguments cannot be replaced once it is active.
        if (fragment != null) {
        	fragment.setArguments(bundle);
            ((ContentActivity) getActivity()).addContentFragment(fragment, tag, true);			
		}

	}

	@Override
	public boolean onBack() {
		// Always returns false; this screen takes no back action of its own.
		return false;
	}	
}
