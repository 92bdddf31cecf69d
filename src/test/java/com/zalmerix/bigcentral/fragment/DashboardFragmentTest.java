package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;

public class DashboardFragmentTest extends AppTest {

	/** Launches ContentActivity as the app does, past the daily event, and waits for the dashboard. */
	static ContentActivity launch() {
		// the disk cache is a singleton that outlives a test, and a cached page keeps no pager links
		com.zalmerix.bigcentral.services.JSONDiskCache.getInstance().clearCache();
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putInt("PrefEventDay", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		AppRun.waitFor(() -> activity.findViewById(R.id.dashboard_progress) != null
				&& activity.findViewById(R.id.dashboard_progress).getVisibility() == View.GONE);
		return activity;
	}

	/** Lets the main looper's clock run a few frames, so that views lay out and scroll. */
	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static GridView grid(ContentActivity activity) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.dashboard_grid)).getRefreshableView();
	}

	@Test
	public void dashboardShowsPagesRefreshesAndOpens() throws Exception {
		ContentActivity activity = launch();
		GridView grid = grid(activity);
		int first = grid.getAdapter().getCount();
		assertEquals(get(API + "/entity?count=20").getJSONArray("items").length(), first);
		assertTrue(first > 0);

		// scrolling near the end appends the next page
		grid.setSelection(first - 1);
		frames();
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() > first));

		// pull to refresh (from the top) reloads the first page
		grid.setSelection(0);
		frames();
		DashboardFragment dashboard = (DashboardFragment) activity.getContentFragment(DashboardFragment.TAG);
		dashboard.onRefresh((PullToRefreshGridView) activity.findViewById(R.id.dashboard_grid));
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == first));

		// a tap opens the entity
		Entity item = (Entity) grid.getAdapter().getItem(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment));
		assertTrue(AppRun.waitFor(() -> (item.getTitle().toUpperCase() + ":").equals(
				((TextView) activity.getCurrentContentFragment().getView().findViewById(R.id.entity_title)).getText().toString())));
	}

	@Test
	public void actionButtonOpensTheJobList() {
		ContentActivity activity = launch();
		activity.getActionBarFragment().getButtonAction().performClick();
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof JobsListFragment));
	}

	@Test
	public void withoutConnectionTheNoConnectionTextShows() {
		server.stop();
		ContentActivity activity = launch();
		TextView error = activity.findViewById(R.id.dashboard_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.error_noconnection_page), error.getText().toString());
	}
}
