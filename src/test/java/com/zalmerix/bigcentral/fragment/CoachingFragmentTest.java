package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;

public class CoachingFragmentTest extends AppTest {

	@Test
	public void aCategoryOpensItsFeedWhichPagesRefreshesAndOpensAVideo() throws Exception {
		ContentActivity activity = DashboardFragmentTest.launch();
		activity.addContentFragment(CoachingListFragment.newInstance(), CoachingListFragment.TAG, true);
		AppRun.waitFor(() -> activity.findViewById(R.id.menu_list) != null);
		ListView menu = activity.findViewById(R.id.menu_list);
		assertTrue(AppRun.waitFor(() -> menu.getAdapter().getCount() > 0));
		JSONObject category = get(API + "/menu/coaching").getJSONArray("items").getJSONObject(0);
		int total = get(category.getString("feed") + "&count=100").getJSONArray("items").length();

		DashboardFragmentTest.frames();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof CoachingVideosListFragment));
		CoachingVideosListFragment videos = (CoachingVideosListFragment) activity.getCurrentContentFragment();
		ListView list = ((PullToRefreshListView) videos.getView().findViewById(R.id.jobs_list)).getRefreshableView();
		int header = list.getHeaderViewsCount();
		assertTrue(AppRun.waitFor(() -> list.getCount() - header > 0));

		// the list reports a scroll to its last rows: the next pages come, up to the whole feed
		assertTrue(AppRun.waitFor(() -> {
			videos.onScroll(list, list.getCount() - 4, 4, list.getCount());
			return list.getAdapter().getCount() - header - list.getFooterViewsCount() >= total;
		}));
		assertEquals(total, ((com.zalmerix.bigcentral.adapter.EntityListArrayAdapter) adapter(list)).getCount());

		// a refresh replaces the rows with the feed's first page (no duplicates)
		PullToRefreshListView pull = videos.getView().findViewById(R.id.jobs_list);
		pull.setRefreshing(false);
		AppRun.waitFor(() -> !pull.isRefreshing());
		assertEquals(Math.min(total, 10), adapter(list).getCount());

		Entity video = (Entity) list.getItemAtPosition(header);
		assertEquals("coaching_video", video.getType());
		DashboardFragmentTest.frames();
		list.performItemClick(list.getChildAt(header), header, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment));
	}

	private static android.widget.ListAdapter adapter(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
