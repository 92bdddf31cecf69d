/*
 * Opens the coaching categories, enters the first one's video feed, pages it to its end, refreshes
 * it and opens a video, comparing the counts with what the backend reports.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.*;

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
		assertTrue(AppRun.waitFor(() -> menu.getCount() == 3));
		// The expected total comes from the first category's feed URL, which already carries a
		// query string, asked for up to 100 items.
		String feed = get(API + "/menu/coaching").getJSONArray("items").getJSONObject(0).getString("feed");
		int total = get(feed + "&count=100").getJSONArray("items").length();

		DashboardFragmentTest.frames();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof CoachingVideosListFragment));
		CoachingVideosListFragment videos = (CoachingVideosListFragment) activity.getCurrentContentFragment();
		PullToRefreshListView pull = videos.getView().findViewById(R.id.jobs_list);
		ListView list = pull.getRefreshableView();
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertTrue(AppRun.waitFor(() -> {
			// Each poll reports the last four rows as visible, as a scroll to the bottom would,
			// until the data rows, headers and footers left out, match the total.
			videos.onScroll(list, list.getCount() - 4, 4, list.getCount());
			return list.getCount() - extra == total;
		}));

		// a pull reloads the first page in place of the rows
		videos.onRefresh(pull);
		// A refresh keeps only the first page of at most 10 rows: with 23 items the count falls to
		// 10, with 6 it stays 6.
		assertTrue(AppRun.waitFor(() -> list.getCount() - extra == Math.min(total, 10)));

		// The first data row sits after the header views.
		int first = list.getHeaderViewsCount();
		Entity video = (Entity) list.getItemAtPosition(first);
		DashboardFragmentTest.frames();
		list.performItemClick(list.getChildAt(first), first, 0);
		assertTrue(DashboardFragmentTest.showsEntity(activity, video.getTitle()));
	}
}
