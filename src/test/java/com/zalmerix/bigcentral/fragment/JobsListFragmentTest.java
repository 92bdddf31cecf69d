package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.DashboardFragmentTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.JobsFilter;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

public class JobsListFragmentTest extends AppTest {

	private ContentActivity activity;

	private JobsListFragment open() {
		activity = DashboardFragmentTest.launch();
		activity.getActionBarFragment().getButtonAction().performClick();
		AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof JobsListFragment);
		JobsListFragment jobs = (JobsListFragment) activity.getCurrentContentFragment();
		AppRun.waitFor(() -> list(jobs).getAdapter().getCount() > list(jobs).getHeaderViewsCount() + 1);
		return jobs;
	}

	private static ListView list(JobsListFragment jobs) {
		return ((PullToRefreshListView) jobs.getView().findViewById(R.id.jobs_list)).getRefreshableView();
	}

	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Entity) {
				ids.add(((Entity) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	private static List<Long> ids(JSONArray items) throws Exception {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			ids.add(items.getJSONObject(i).getLong("id"));
		}
		return ids;
	}

	@Test
	public void jobListPagesRefreshesAndOpensAJob() throws Exception {
		JobsListFragment jobs = open();
		ListView list = list(jobs);
		List<Long> all = ids(get(API + "/entity?parameters[type]=job&count=100").getJSONArray("items"));
		List<Long> page = ids(get(API + "/entity?parameters[type]=job").getJSONArray("items"));
		assertEquals(page, ids(list).subList(0, page.size()));

		// scrolling to the end appends the next pages, up to every job
		// (the list reports a scroll to its last rows)
		assertTrue(AppRun.waitFor(() -> {
			jobs.onScroll(list, list.getCount() - 4, 4, list.getCount());
			return ids(list).size() >= all.size();
		}));
		assertEquals(all, ids(list));

		// pull to refresh replaces the list with the first page again
		list.setSelection(0);
		frames();
		jobs.onRefresh((PullToRefreshListView) jobs.getView().findViewById(R.id.jobs_list));
		assertTrue(AppRun.waitFor(() -> ids(list).size() < all.size()));
		assertEquals(page, ids(list).subList(0, page.size()));

		int position = list.getHeaderViewsCount();
		Entity job = (Entity) list.getItemAtPosition(position);
		list.performItemClick(list.getChildAt(position), position, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment));
		assertEquals("job", job.getType());
	}

	@Test
	public void filtersAreSavedAsTickedAndNarrowTheListWhenThePanelCloses() throws Exception {
		JobsListFragment jobs = open();
		activity.getActionBarFragment().getButtonAction().performClick();
		JobsFilterFragment filter = (JobsFilterFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(JobsFilterFragment.TAG);
		assertTrue(filter.isOpen());
		frames();

		ListView panel = filter.getView().findViewById(R.id.filer_list);
		tick(panel, "POPULAR");
		tick(panel, "CDI");
		tick(panel, "1000€ / 1250€");
		tick(panel, "CDD");
		tick(panel, "CDD");
		assertEquals("POPULAR", SharedPreferencesUtil.getString(activity, "PrefList", "ALL"));
		assertEquals("[CDI]", SharedPreferencesUtil.getStringArrayList(activity, "PrefType").toString());
		assertEquals("[1000€ / 1250€]", SharedPreferencesUtil.getStringArrayList(activity, "PrefSalary").toString());

		activity.getActionBarFragment().getButtonAction().performClick();
		JSONArray expected = get(API + "/entity?parameters[type]=job&boost_values[contract]=CDI"
				+ "&boost_values[salary]=1000%E2%82%AC+%2F+1250%E2%82%AC&order[popularity]=DESC").getJSONArray("items");
		assertTrue(expected.length() > 0);
		ListView list = list(jobs);
		assertTrue(AppRun.waitFor(() -> !ids(list).isEmpty()));
		assertEquals(ids(expected), ids(list));
		for (int i = 0; i < expected.length(); i++) {
			assertEquals("CDI", expected.getJSONObject(i).getString("contract"));
		}
	}

	private static void tick(ListView panel, String value) {
		for (int i = 0; i < panel.getCount(); i++) {
			Object item = panel.getItemAtPosition(i);
			if (item instanceof JobsFilter && value.equals(((JobsFilter) item).getValue())) {
				panel.setSelection(i);
				frames();
				int child = i - panel.getFirstVisiblePosition();
				panel.performItemClick(panel.getChildAt(child), i, 0);
				return;
			}
		}
		throw new AssertionError("no filter " + value);
	}
}
