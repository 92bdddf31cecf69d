/*
 * Runs the drawer's menu list: it builds the entries, putting sign-up and log-in in place of
 * log-out when no user is signed in, and routes each click by the item's title string id.
 * Destinations open as content fragments in the hosting ContentActivity, which the handlers cast
 * to. Entries that need a user open the sign-in activity instead when there is none. onOpen asks
 * NewsController for news, and onNewsSuccess counts unread items to set the badge on the Activity
 * entry.
 */
package com.zalmerix.bigcentral.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.MyVideoActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.activity.SignupActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.controllers.NewsController;
import com.zalmerix.bigcentral.fragment.CoachingListFragment;
import com.zalmerix.bigcentral.fragment.ContentFragment;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.fragment.HelpFragment;
import com.zalmerix.bigcentral.fragment.JobsListFragment;
import com.zalmerix.bigcentral.fragment.PartnerListFragment;
import com.zalmerix.bigcentral.fragment.ProfileBookmarkFragment;
import com.zalmerix.bigcentral.fragment.ProfileFragment;
import com.zalmerix.bigcentral.fragment.ProfileMyVideosFragment;
import com.zalmerix.bigcentral.fragment.ProfileNewsFragment;
import com.zalmerix.bigcentral.models.News;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class DrawerMenuFragment extends Fragment
	implements AdapterView.OnItemClickListener, NewsController.MyActivityControllerView {

	/**
	 * This request code is compared in onActivityResult to pick out a video result.
	 */
	private static final int REQUEST_TAKE_VIDEO = 4;

	private ViewGroup mLayout;
	private ListView mList;
	
	private DrawerMenuAdapter mAdapter;
	
	private NewsController mController;
	/**
	 * Holds the unread count from the last successful fetch, shown on the Activity row.
	 */
	private int mNewsCount = 0;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getElements must run before setAdapter, which uses mList.
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_drawer_menu, container, false);
		
		getElements();
	
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setAdapter();
		
		mList.setOnItemClickListener(this);
		
		// The controller is created after the adapter, which onNewsSuccess writes to.
		mController = new NewsController(this);
	}

	private void setAdapter() {
		// The nine fixed entries come first, so Activity stays at index 7 either way. The list has
		// ten entries with a user and eleven without.
		ArrayList<DrawerMenuItem> items = new ArrayList<DrawerMenuItem>();
		items.add(new DrawerMenuItem(R.drawable.menu_home, R.string.menu_home));
		items.add(new DrawerMenuItem(R.drawable.menu_jobs, R.string.menu_jobs));
		items.add(new DrawerMenuItem(R.drawable.menu_partners, R.string.menu_partners));
		items.add(new DrawerMenuItem(R.drawable.menu_coach, R.string.menu_coaching));
		items.add(new DrawerMenuItem(R.drawable.menu_profile, R.string.menu_profile));
		items.add(new DrawerMenuItem(R.drawable.menu_videos, R.string.menu_videos));
		items.add(new DrawerMenuItem(R.drawable.menu_bookmark, R.string.menu_bookmarks));
		items.add(new DrawerMenuItem(R.drawable.menu_activity, R.string.menu_activity));
		items.add(new DrawerMenuItem(R.drawable.menu_help, R.string.menu_help));
		// hasUser is checked on every build, so checkLoggedIn picks up a sign-in or sign-out.
		if (BigCentralAuth.hasUser(getActivity()))
			items.add(new DrawerMenuItem(R.drawable.menu_logout, R.string.menu_logout));
		else {
			items.add(new DrawerMenuItem(R.drawable.menu_logout, R.string.menu_signup));
			items.add(new DrawerMenuItem(R.drawable.menu_logout, R.string.menu_login));
		}
		// The adapter is reused across rebuilds, and only its items are replaced.
		if (mAdapter == null) {
			mAdapter = new DrawerMenuAdapter(getActivity());
			mAdapter.set(items);
		}
		else {
			mAdapter.set(items);
			mAdapter.notifyDataSetChanged();
		}
		mList.setAdapter(mAdapter);
	}
	
	private void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.drawer_menu_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DrawerMenuItem item = (DrawerMenuItem) parent.getItemAtPosition(position);
		ContentFragment fragment = null;
		String tag = null;
		Bundle args = new Bundle();
		final ContentActivity activity = (ContentActivity) getActivity();
		// Entries that need a user close the menu whether they open a fragment or the sign-in
		// activity. Log-in and sign-up leave the menu open.
		switch (item.getTitleResource()) {
			case R.string.menu_activity:
				if (BigCentralAuth.hasUser(getActivity())) {
					fragment = new ProfileNewsFragment();
					tag = ProfileNewsFragment.TAG;
				}
				else {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}
				activity.closeMenu();
				break;
			case R.string.menu_bookmarks:
				if (BigCentralAuth.hasUser(getActivity())) {
					fragment = ProfileBookmarkFragment.newInstance();
					tag = ProfileBookmarkFragment.TAG;
				}
				else {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}
				activity.closeMenu();
				break;
			case R.string.menu_coaching:
				fragment = CoachingListFragment.newInstance();
				tag = CoachingListFragment.TAG;
				activity.closeMenu();
				break;
			case R.string.menu_help:
				fragment = HelpFragment.newInstance();
				tag = HelpFragment.TAG;
				activity.closeMenu();
				break;
			case R.string.menu_home:
				activity.clearContentFragments();
				activity.closeMenu();
				break;
			case R.string.menu_jobs:
				fragment = JobsListFragment.newInstance();
				tag = JobsListFragment.TAG;
				activity.closeMenu();
				break;
			case R.string.menu_login: {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}
				break;
			case R.string.menu_logout:
				// The loading overlay stays until clearUser reports onFinish. Then the list is
				// rebuilt for the signed-out state, the content is cleared as for Home, and the
				// menu closes.
				DialogOverlay.showLoading(getFragmentManager(), true);
				BigCentralAuth.clearUser(new BigCentralAuth.OnClearUserRequest() {
					@Override
					public void onFinish() {
						DialogOverlay.hide(getFragmentManager());
						
						activity.getDrawerMenu().checkLoggedIn();
						activity.clearContentFragments();
						activity.closeMenu();
					}
				}, getActivity());
				break;
			case R.string.menu_partners:
				fragment = PartnerListFragment.newInstance();
				tag = PartnerListFragment.TAG;
				activity.closeMenu();
				break;
			case R.string.menu_profile:
				if (BigCentralAuth.hasUser(getActivity())) {
					fragment = ProfileFragment.newInstance();
					tag = ProfileFragment.TAG;
				}
				else {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}
				activity.closeMenu();
				break;
			case R.string.menu_signup: {
					Intent intent = new Intent(getActivity(), SignupActivity.class);
					// Started on the activity, so the result for REQUEST_REGISTER goes to the activity's
					// onActivityResult, not to this fragment's.
					getActivity().startActivityForResult(intent, SignupActivity.REQUEST_REGISTER);
					getActivity().overridePendingTransition(R.anim.activity_slidein, R.anim.activity_hide);
				}
				break;
			case R.string.menu_videos:
				if (BigCentralAuth.hasUser(getActivity())) {
					fragment = new ProfileMyVideosFragment();
					tag = ProfileMyVideosFragment.TAG;
				}
				else {
					Intent intent = new Intent(getActivity(), SigninDialogActivity.class);
					startActivity(intent);
				}
				activity.closeMenu();
				break;
			default:
				break;
		}

		// Only branches that set a fragment reach here, and args is always empty. A fragment
		// already held under the same tag is brought forward; otherwise the content stack is
		// emptied and the new fragment added.
		if (fragment != null) {
			fragment.setArguments(args);
			if (activity.containsContentFragment(tag))
				activity.setCurrentContentFragment(tag);
			else {
				activity.clearContentFragments();
				activity.addContentFragment(fragment, tag, true);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentActivity activity = (ContentActivity) getActivity();
		// A RESULT_OK with this code closes the menu without animation and passes the "ExtraVideo"
		// string from the result on to MyVideoActivity. data must be non-null in that case.
		if (requestCode == REQUEST_TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
			activity.closeMenu(false);
			Intent intentCreate = new Intent(activity, MyVideoActivity.class);
			intentCreate.putExtra("ExtraVideo", data.getStringExtra("ExtraVideo"));
			startActivity(intentCreate);
		}
	}

	/**
	 * The activity calls this after the sign-in state changes; it rebuilds the whole list.
	 */
	public void checkLoggedIn() {
		setAdapter();
	}

	@Override
	public void onNewsSuccess(ArrayList<News> entities) {
		// Read ids are kept as one string of bracketed ids. Example: with "[3][7]" stored and news
		// ids 3, 5 and 7, only 5 counts, giving 1. The brackets stop id 3 from matching inside
		// "[13]". An empty string counts every item.
		String ids = SharedPreferencesUtil.getString(getActivity(), "PrefReadNewsIds", "");
		mNewsCount = 0;
		for (News item : entities) {
			if (!ids.contains("[" + item.getId() + "]"))
				mNewsCount++;
		}
		
		updateNewsItemCount();
	}
	
	private void updateNewsItemCount() {
		// Activity is the eighth item, so it is at index 7. The item keeps the count, and the
		// adapter shows it on whichever row draws that item, on screen or not.
		mAdapter.getItem(7).setCount(mNewsCount);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * On an error the previous count stays shown.
	 */
	@Override
	public void onNewsError(String error) {}
	
	/**
	 * A fetch starts only for a signed-in user, and without one the count is left as it was. The
	 * keyboard is closed on every open.
	 */
	public void onOpen() {
		if (BigCentralAuth.hasUser(getActivity()))
			mController.beginGetNews(getActivity());
		
		ContentActivity activity = (ContentActivity) getActivity();
		activity.closeKeyboard();
	}

	@Override
	public void onDestroy() {
		// mController is null if onActivityCreated never ran.
		if (mController != null)
			mController.onDestroy();
		super.onDestroy();
	}

}
