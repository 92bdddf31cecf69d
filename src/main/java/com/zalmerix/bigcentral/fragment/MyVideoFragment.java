/*
 * Shows one of the user's videos: a header with an embedded player, or no player when the URL is
 * empty, the title, and a list of related entities loaded from the application-videos endpoint for
 * the id. All values come from the arguments Bundle in onCreateView, which also builds the related
 * service and starts its load through the inner RelatedEntity listener. onActivityCreated then
 * adds the player fragment and sets the title. Tapping a related row opens that entity.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.RelatedEntityListArrayAdapter;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyVideoFragment extends ContentFragment implements AdapterView.OnItemClickListener {
	
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_THUMBNAIL = "thumbnail";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_VIDEOURL = "videoUrl";

	public final static String TAG = MyVideoFragment.class.getSimpleName();

	private View mLayout;
	private View mViewHeader;
	private ViewGroup mViewHeaderVideo;
	private TextView mTextTitle;
	private TextView mTextRelatedTitle;
	private ListView mListRelated;
	
	private RelatedEntityListArrayAdapter mRelatedAdapter;
	private JSONService mRelatedService;
	
	private long mId;
	private String mThumbnail;
	private String mTitle;
	private String mVideoUrl;
	
	public static MyVideoFragment newInstance(long id, String thumbnail, String title, String videoUrl) {
		MyVideoFragment f = new MyVideoFragment();
		Bundle args = new Bundle();
		args.putLong(EXTRA_ID, id);
		args.putString(EXTRA_THUMBNAIL, thumbnail);
		args.putString(EXTRA_TITLE, title);
		args.putString(EXTRA_VIDEOURL, videoUrl);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_myvideo, container, false);
		
		Bundle args = getArguments();
		mId = args.getLong(EXTRA_ID);
		mThumbnail = args.getString(EXTRA_THUMBNAIL);
		mTitle = args.getString(EXTRA_TITLE);
		mVideoUrl = args.getString(EXTRA_VIDEOURL);
		
		// A cache expiry of 0 is passed, the same value JobsListFragment uses for logged-in users.
		mRelatedService = new JSONService(new APIService(getActivity()).applicationvideos(mId), getActivity(), 0);
		// The header is inflated without a parent, so getElements looks up its views inside
		// mViewHeader rather than mLayout.
		mViewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.include_myvideo_header, null);
		
		getElements();
		setFonts();
		
		// addHeaderView comes before setAdapter, the order ListView required on older Android
		// versions.
		mListRelated.addHeaderView(mViewHeader);
		mListRelated.setOnItemClickListener(this);
		mRelatedAdapter = new RelatedEntityListArrayAdapter(getActivity());
		mListRelated.setAdapter(mRelatedAdapter);
		
		new RefreshService(getApplication().getApplicationContext(), new RelatedEntity()).execute();
    	
		return mLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// An empty URL hides the player container instead of adding a VideoPlayerFragment.
		if(!mVideoUrl.isEmpty()){
			VideoPlayerFragment videoFragment = VideoPlayerFragment.newInstance(null, mVideoUrl, mThumbnail, false, 0);
			FragmentTransaction fr = getFragmentManager().beginTransaction();
			fr.add(R.id.myvideo_header_video, videoFragment, VideoPlayerFragment.TAG);
			fr.commit();
		}else{
			mViewHeaderVideo.setVisibility(View.GONE);
		}
		
		mTextTitle.setText(mTitle);
	}
	
	protected void getElements()
	{
		mListRelated = (ListView) mLayout.findViewById(R.id.myvideo_related);
		mViewHeaderVideo = (ViewGroup) mViewHeader.findViewById(R.id.myvideo_header_video);
		mTextTitle = (TextView) mViewHeader.findViewById(R.id.myvideo_header_title);
		mTextRelatedTitle = (TextView) mViewHeader.findViewById(R.id.myvideo_header_related_title);
	}
	
	public void updateActionBar() {
		ContentActivity mainActivity = (ContentActivity)getActivity();
		ActionBarFragment actionBar = mainActivity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_myvideos));
	}
	
	protected void setFonts(){
		Context ctx = getActivity();
		String fontBold = getString(R.string.font_bold);
		FontUtil.getInstance().setFont(mTextTitle, ctx, fontBold, false); 
		FontUtil.getInstance().setFont(mTextRelatedTitle, ctx, fontBold, false); 
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entity = (Entity) parent.getItemAtPosition(position);
		// Tapping the header row returns null data, because it was added without any, so that tap
		// is ignored here.
		if(entity != null){
			ContentFragment fragment = EntityFragment.newInstanceNoForward(entity.getId());
			((ContentActivity)getActivity()).addContentFragment(fragment, EntityFragment.getTag(entity.getId()), true);
		}
	}
	

	/**
	 * Separate listener so the related-list load has its own callbacks and service, apart from the
	 * fragment itself.
	 */
	private class RelatedEntity implements RefreshService.RefreshServiceListener {
		
		@Override
		public JSONService onRefreshPrepare() {
			return mRelatedService;
		}

		@Override
		public void onRefreshSuccess(JSONObject data) {
			ArrayList<Entity> relatedEntities = Entity.constructFromDocument(data);
			
			// With results, the list is filled and only the spinner is hidden; with none, the
			// whole related section of the header is hidden.
			if(relatedEntities.size() > 0){
				mRelatedAdapter.set(relatedEntities);
			mViewHeader.findViewById(R.id.myvideo_header_related_progress).setVisibility(View.GONE);
			}else{
				mViewHeader.findViewById(R.id.myvideo_header_related).setVisibility(View.GONE);
			}
		}

		@Override
		public void onRefreshError(String error) { }

		@Override
		public void onRefreshNoConnection() { }
	}
}
