/*
 * Exercises the jobs list against the live API by comparing the fragment's rows with id lists
 * fetched directly with get: one first page, and one of up to 100 jobs. open launches the
 * dashboard and taps the action-bar button. openJobs waits for the list fragment and its first
 * rows and stores the inner ListView in the list field, which ids() and scrollsTo then read.
 * Paging is driven by calling onScroll as if the last four rows were visible, and refreshing by
 * calling onRefresh. Filters are ticked through the filter panel's own list, then checked in
 * shared preferences and in the narrowed list.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.DashboardFragmentTest.frames;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.JobsFilter;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

public class JobsListFragmentTest extends AppTest {

	/**
	 * Set by open and openJobs and read by every helper, so openJobs must run before ids() or
	 * scrollsTo.
	 */
	private ContentActivity activity;
	private ListView list;

	private JobsListFragment open() {
		activity = DashboardFragmentTest.launch();
		return openJobs();
	}

	/** Taps the dashboard's Jobs button and waits for the list's first page. */
	private JobsListFragment openJobs() {
		activity.getActionBarFragment().getButtonAction().performClick();
		AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof JobsListFragment);
		JobsListFragment jobs = (JobsListFragment) activity.getCurrentContentFragment();
		// The pull-to-refresh wrapper holds the real ListView; rows are read from that inner view,
		// whose count also includes header and footer rows.
		list = ((PullToRefreshListView) jobs.getView().findViewById(R.id.jobs_list)).getRefreshableView();
		// Waits for at least one Entity row, since the header and footer rows alone make the count
		// non-zero.
		AppRun.waitFor(() -> !ids().isEmpty());
		return jobs;
	}

	private List<Long> ids() {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only Entity rows are kept, so other rows do not count; for example, a header plus 10
			// jobs gives 10 ids.
			if (list.getItemAtPosition(i) instanceof Entity) {
				ids.add(((Entity) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	private static List<Long> ids(String url) throws Exception {
		// Parses the response with the app's own Entity parser and keeps the ids in server order.
		return Entity.constructFromDocument(get(url)).stream().map(Entity::getId).toList();
	}

	@Test
	public void jobListPagesRefreshesAndOpensAJob() throws Exception {
		JobsListFragment jobs = open();
		// A count of 100 is taken as large enough to hold every job, so it serves as the full
		// expected list. The query without count gives the server's default first page.
		List<Long> all = ids(API + "/entity?parameters[type]=job&count=100");
		List<Long> page = ids(API + "/entity?parameters[type]=job");
		// Only the prefix is compared because more than one page may already be loaded.
		assertEquals(page, ids().subList(0, page.size()));

		assertTrue(scrollsTo(jobs, all));

		// Called with a null view; the refresh must bring the list back to its first page, so the
		// count falls below the full total before the prefix is checked again.
		jobs.onRefresh(null);
		assertTrue(AppRun.waitFor(() -> ids().size() < all.size()));
		assertEquals(page, ids().subList(0, page.size()));

		// The first job sits right after any header rows, so its adapter position equals the
		// header count.
		int position = list.getHeaderViewsCount();
		Entity job = (Entity) list.getItemAtPosition(position);
		// getChildAt(position) relies on the list being at the top after the refresh, so the child
		// index equals the adapter position.
		list.performItemClick(list.getChildAt(position), position, 0);
		assertTrue(DashboardFragmentTest.showsEntity(activity, job.getTitle()));
	}

	/** Scrolls to the end of the list while it pages; true once it holds exactly these jobs. */
	private boolean scrollsTo(JobsListFragment jobs, List<Long> all) {
		return AppRun.waitFor(() -> {
			// Reports the last four rows as visible out of all rows, which is the end-of-list case
			// that loads the next page. This repeats until at least the full count is held.
			jobs.onScroll(list, list.getCount() - 4, 4, list.getCount());
			return ids().size() >= all.size();
		}) && all.equals(ids());
	}

	@Test
	public void cachedPagesPageOnAfterAPullAndWhenJobsOpensAgain() throws Exception {
		JobsListFragment jobs = open();
		List<Long> all = ids(API + "/entity?parameters[type]=job&count=100");
		// scrolled to page 2, then pulled before the end
		assertTrue(AppRun.waitFor(() -> {
			// Scrolls only while fewer than 20 jobs are held, so it stops after two pages, which
			// must be exactly the first 20 of the full list.
			if (ids().size() < 20) {
				jobs.onScroll(list, list.getCount() - 4, 4, list.getCount());
			}
			return all.subList(0, 20).equals(ids());
		}));
		PullToRefreshListView pull = (PullToRefreshListView) jobs.getView().findViewById(R.id.jobs_list);
		// Puts the widget into its refreshing state and then calls onRefresh directly; waiting for
		// isRefreshing to turn false shows the fragment ended the refresh.
		pull.setRefreshing(false);
		jobs.onRefresh(pull);
		assertTrue(AppRun.waitFor(() -> !pull.isRefreshing()));
		// After the pull, paging must still continue through the cached pages up to the full list.
		assertTrue(scrollsTo(jobs, all));

		// Back removes the jobs fragment; reopening it through openJobs must page through to the
		// same full list again.
		activity.onBackPressed();
		AppRun.waitFor(() -> activity.getCurrentContentFragment() == null);
		assertTrue(scrollsTo(openJobs(), all));
	}

	@Test
	public void filtersAreSavedAsTickedAndNarrowTheListWhenThePanelCloses() throws Exception {
		open();
		// With the jobs list showing, the same action-bar button opens the filter panel, which is
		// then looked up by its tag.
		activity.getActionBarFragment().getButtonAction().performClick();
		JobsFilterFragment filter = (JobsFilterFragment) activity.getSupportFragmentManager().findFragmentByTag(JobsFilterFragment.TAG);
		assertTrue(filter.isOpen());
		frames();
		ListView panel = filter.getView().findViewById(R.id.filer_list);
		// Values are ticked in order. CDD is ticked twice, so it ends unticked and appears in
		// neither saved list.
		for (String value : new String[] { "POPULAR", "CDI", "Contrat pro", "1000€ / 1250€", "< 500€", "CDD", "CDD" }) {
			tick(panel, value);
		}
		// POPULAR is stored alone under PrefList (default ALL), while contract types and salary
		// ranges are stored as lists in tick order.
		assertEquals("POPULAR", SharedPreferencesUtil.getString(activity, "PrefList", "ALL"));
		assertEquals("[CDI, Contrat pro]", SharedPreferencesUtil.getStringArrayList(activity, "PrefType").toString());
		assertEquals("[1000€ / 1250€, < 500€]", SharedPreferencesUtil.getStringArrayList(activity, "PrefSalary").toString());

		// Tapping the button again closes the panel, which is when the list must reload with the
		// saved filters.
		activity.getActionBarFragment().getButtonAction().performClick();
		// The expected ids come from a query with both ticked contract types and both salary
		// ranges as percent-encoded boost values, plus popularity ordering; four matching jobs are
		// assumed.
		List<Long> expected = ids(API + "/entity?parameters[type]=job&boost_values[contract]=CDI,Contrat+pro"
				+ "&boost_values[salary]=1000%E2%82%AC+%2F+1250%E2%82%AC,%3C+500%E2%82%AC&order[popularity]=DESC");
		assertEquals(4, expected.size());
		assertTrue(AppRun.waitFor(() -> expected.equals(ids())));
	}

	private static void tick(ListView panel, String value) {
		for (int i = 0; i < panel.getCount(); i++) {
			Object item = panel.getItemAtPosition(i);
			if (item instanceof JobsFilter && value.equals(((JobsFilter) item).getValue())) {
				// setSelection brings the row into view and frames() lets it lay out, so the child
				// index is the position minus the first visible one; for example, position 12 with
				// first visible 8 is child 4.
				panel.setSelection(i);
				frames();
				panel.performItemClick(panel.getChildAt(i - panel.getFirstVisiblePosition()), i, 0);
				return;
			}
		}
		// The value is not among the panel's JsonFilter rows.
		throw new AssertionError(value);
	}
}
