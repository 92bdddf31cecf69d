/*
 * Shows a list of partners fetched from the partner endpoint of APIService through a JSONService
 * with a long disk-cache expiry. onCreateView inflates the layout, finds the views, sets fonts and
 * attaches the adapter, and only then starts a RefreshService with this fragment as its listener.
 * The listener hands back mService and gets one of three outcomes: success fills the adapter and
 * hides the spinner and error text, while error and no-connection hide the spinner and show a
 * message instead. Tapping a row opens a PartnerFragment for that partner through the hosting
 * ContentActivity.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.PartnerMenuArrayAdapter;
import com.zalmerix.bigcentral.models.Partner;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONService;
import com.zalmerix.bigcentral.services.RefreshService;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartnerListFragment extends ContentFragment implements
		RefreshService.RefreshServiceListener, AdapterView.OnItemClickListener {

	public static final String TAG = PartnerListFragment.class.getSimpleName();

	/**
	 * Built anew on each onCreateView and handed to the refresh task through onRefreshPrepare.
	 */
	private JSONService mService;

	private View mLayout;
	private ProgressBar mProgress;
	private TextView mTextError;
	private ListView mList;
	private PartnerMenuArrayAdapter mAdapter;

	public static PartnerListFragment newInstance() {
		return new PartnerListFragment();
	}

	public PartnerListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_partner_list, container,
				false);
		APIService api = new APIService(getActivity());
		// CACHE_EXPIRY_LONG is one day; the bookmark list passes 0 here instead.
		mService = new JSONService(api.partner(), getActivity(), JSONDiskCache.CACHE_EXPIRY_LONG);
		// getElements has to run first, because setFonts and the click listener below use views
		// that stay null until it finds them.
		getElements();
		setFonts();
		mList.setOnItemClickListener(this);
		mAdapter = new PartnerMenuArrayAdapter(getActivity());
		mList.setAdapter(mAdapter);

		// The adapter is already attached at this point, which matters because onRefreshSuccess
		// writes straight into mAdapter. The application context is passed rather than the
		// activity.
		RefreshService refresh = new RefreshService(getApplication()
				.getApplicationContext(), this);
		refresh.execute();

		return mLayout;
	}

	@Override
	protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.partner_list);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.partner_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.partner_list_error);
	}

	@Override
	public void updateActionBar() {
		// The cast assumes the host is a ContentActivity; any other host throws ClassCastException
		// here.
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment action = activity.getActionBarFragment();
		action.reset();
		action.setTitle(getString(R.string.title_partners));
	}

	@Override
	public JSONService onRefreshPrepare() {
		return mService;
	}

	@Override
	public void onRefreshSuccess(JSONObject object) {
		ArrayList<Partner> partners = Partner.constructFromDocument(object);
		// An empty result leaves the adapter as it was, so rows already shown stay, though the
		// spinner and error text are still hidden.
		if (partners.size() > 0) {
			mAdapter.set(partners);
		}
		mProgress.setVisibility(View.GONE);
		// Success switches to a plain color background, while both failure paths below use the
		// drawable background instead.
		mLayout.setBackgroundResource(R.color.background_activity);
		mTextError.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshError(String reason) {
		mProgress.setVisibility(View.GONE);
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
	protected void setFonts() {
		Context context = getActivity();
		String font = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextError, context, font, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's item is taken as a Partner, and its id and feed are all the new
		// PartnerFragment receives.
		Partner partner = (Partner) parent.getItemAtPosition(position);
		ContentFragment fragment = PartnerFragment.newInstance(partner.getId(),
				partner.getFeed());
		((ContentActivity) getActivity()).addContentFragment(fragment,
				PartnerFragment.TAG, true);
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
