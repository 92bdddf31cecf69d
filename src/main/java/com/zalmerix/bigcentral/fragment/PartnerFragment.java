/*
 * Shows one partner: a header with an optional video, logo, uppercased name and description above
 * a list of related entities. Two RefreshService loads start together in onCreateView. The
 * fragment itself fetches partner details from the partner endpoint and binds the first result.
 * The inner RelatedEntity fetches the feed URL from the arguments into the list. The two paths
 * update separate views, so they may finish in either order, and only the detail load shows errors
 * or hides the progress bar.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.RelatedEntityListArrayAdapter;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Partner;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartnerFragment extends ContentFragment implements AdapterView.OnItemClickListener, RefreshService.RefreshServiceListener {
	
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_FEED = "feed";

	public final static String TAG = PartnerFragment.class.getSimpleName();

	private View mLayout;
	private View mViewHeader;
	private ImageView mImageLogo;
	private TextView mTextTitle;
	private TextView mTextDescription;
	private TextView mTextRelatedTitle;
	private ListView mListRelated;
	private ProgressBar mProgress;
	private TextView mTextError;
	
	private RelatedEntityListArrayAdapter mRelatedAdapter;
	private JSONService mService;
	private JSONService mRelatedService;
	
	public static PartnerFragment newInstance(long id, String feed) {
		PartnerFragment f = new PartnerFragment();
		Bundle args = new Bundle();
		args.putLong(EXTRA_ID, id);
		args.putString(EXTRA_FEED, feed);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_partner, container, false);
		
		Bundle args = getArguments();
		
		// The id selects the partner endpoint, while the feed argument is used as the related-list
		// URL as given.
		long id = args.getLong(EXTRA_ID);
		// Both services pass CACHE_EXPIRY_SHORT.
		mService = new JSONService(new APIService(getActivity()).partner(id), getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
		mRelatedService = new JSONService(args.getString(EXTRA_FEED), getActivity(), JSONDiskCache.CACHE_EXPIRY_SHORT);
		mViewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.include_partner_header, null);
		
		getElements();
		setFonts();
		
		mListRelated.addHeaderView(mViewHeader);
		mListRelated.setOnItemClickListener(this);
		mRelatedAdapter = new RelatedEntityListArrayAdapter(getActivity());
		mListRelated.setAdapter(mRelatedAdapter);
		
		// Starts the partner-detail load; this fragment's onRefreshPrepare supplies mService.
		new RefreshService(getApplication().getApplicationContext(), this).execute();
		
		// Related data
    	new RefreshService(getApplication().getApplicationContext(), new RelatedEntity()).execute();
    	
		return mLayout;
	}
	
	@Override
	protected void getElements()
	{
		mListRelated = (ListView) mLayout.findViewById(R.id.partner_related);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.partner_progress);
		mImageLogo = (ImageView) mViewHeader.findViewById(R.id.partner_header_logo);
		mTextTitle = (TextView) mViewHeader.findViewById(R.id.partner_header_title);
		mTextDescription = (TextView) mViewHeader.findViewById(R.id.partner_header_description);
		mTextRelatedTitle = (TextView) mViewHeader.findViewById(R.id.partner_header_related_title);
		mTextError = (TextView) mLayout.findViewById(R.id.partner_error);
	}
	
	/**
	 * Adds a VideoPlayerFragment into the header when the partner has a video and otherwise hides
	 * the video slot. It then fills the name, description and logo, with the logo taken from the
	 * high icon URL.
	 */
	private void bindPartner(Partner partner){
		// Video player
		if(partner.getVideo() != null){
			VideoPlayerFragment videoFragment = VideoPlayerFragment.newInstance(null, partner.getVideo().getStreamUrl(), null, false, 0);
			FragmentTransaction fr = getFragmentManager().beginTransaction();
			fr.add(R.id.partner_header_video, videoFragment, VideoPlayerFragment.TAG);
			fr.commit();
		}else{
			mLayout.findViewById(R.id.partner_header_video).setVisibility(View.GONE);
		}
		
		mTextTitle.setText(partner.getName().toUpperCase());
		mTextDescription.setText(partner.getDescription());
		
		ImageLoader.getInstance().displayImage(partner.getIcons().getHigh(), mImageLogo);
	}

	@Override
	public JSONService onRefreshPrepare() {
		return mService;
	}
	
	@Override
	public void onRefreshSuccess(JSONObject data) {
		
		// The document is parsed as a list, and only its first partner is shown. With no partners
		// nothing is bound, but the list is still revealed and the error hidden.
		ArrayList<Partner> partner = Partner.constructFromDocument(data);
		
		if(partner.size() > 0){
			bindPartner(partner.get(0));
		}
		
		mListRelated.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mLayout.setBackgroundResource(R.color.background_activity);

		// Remove top text
		mTextError.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefreshError(String error) {
		mProgress.setVisibility(View.GONE);
		// The error background is a drawable, while success sets a colour.
		mLayout.setBackgroundResource(R.drawable.background_activity);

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
	public void updateActionBar() {
		ContentActivity mainActivity = (ContentActivity)getActivity();
		ActionBarFragment actionBar = mainActivity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_partners));
	}
	
	protected void setFonts(){
		Context ctx = getActivity();
		String fontBold = getString(R.string.font_bold);
		String fontDefault = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextTitle, ctx, fontBold, false); 
		FontUtil.getInstance().setFont(mTextRelatedTitle, ctx, fontBold, false); 
		FontUtil.getInstance().setFont(mTextDescription, ctx, fontDefault, false); 
		FontUtil.getInstance().setFont(mTextError, ctx, fontDefault, false);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entity = (Entity) parent.getItemAtPosition(position);
		if(entity != null){
			// The detail fragment is built from the entity id, not from its JSON as in the jobs
			// list.
			ContentFragment fragment = EntityFragment.newInstance(entity.getId());
			((ContentActivity)getActivity()).addContentFragment(fragment, EntityFragment.getTag(entity.getId()), true);
		}
	}
	
	/**
	 * Listener for the feed load, kept apart so its callbacks do not mix with the partner-detail
	 * ones.
	 */
	private class RelatedEntity implements RefreshService.RefreshServiceListener {
		
		@Override
		public JSONService onRefreshPrepare() {
			return mRelatedService;
		}

		@Override
		public void onRefreshSuccess(JSONObject data) {
			ArrayList<Entity> relatedEntities = Entity.constructFromDocument(data);
			
			// An empty feed hides only the related title, leaving the rest of the header visible.
			if(relatedEntities.size() > 0){
				mRelatedAdapter.set(relatedEntities);
			}else{
				mViewHeader.findViewById(R.id.partner_header_related_title).setVisibility(View.GONE);
			}
		}

		@Override
		public void onRefreshError(String error) { }

		@Override
		public void onRefreshNoConnection() { }
	}
}
