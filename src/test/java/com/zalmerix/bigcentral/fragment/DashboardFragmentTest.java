/*
 * Tests the dashboard grid of the content screen: paging to the last item, a refresh back to the
 * first page, opening an item, the action bar button, and the error texts when the backend is
 * unreachable or answers with a non-JSON error page. frames() and showsEntity() are shared with
 * the other fragment tests.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
import com.zalmerix.bigcentral.services.JSONDiskCache;

public class DashboardFragmentTest extends AppTest {

	/** Lets the looper's clock run a few frames, so that views lay out and scroll. */
	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Matches the title as the entity screen shows it, upper-cased with a colon, so Cook becomes
	 * COOK:, and checks the view exists before reading it.
	 */
	static boolean showsEntity(ContentActivity activity, String title) {
		return AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment
				&& activity.getCurrentContentFragment().getView() != null
				&& (title.toUpperCase() + ":").equals(text(activity.getCurrentContentFragment().getView(), R.id.entity_title)));
	}

	@Test
	public void dashboardShowsPagesRefreshesOpensAndItsButtonOpensTheJobs() throws Exception {
		ContentActivity activity = launch();
		PullToRefreshGridView pull = activity.findViewById(R.id.dashboard_grid);
		GridView grid = pull.getRefreshableView();
		// The first page holds 20 items; the full count is read by asking the server for up to
		// 100.
		int first = 20, all = get(API + "/entity?count=100").getJSONArray("items").length();
		assertEquals(get(API + "/entity?count=20").getJSONArray("items").getJSONObject(19).getLong("id"),
				((Entity) grid.getAdapter().getItem(19)).getId());

		// Selecting the last cell scrolls the grid to its end, which must load further pages until
		// every item is in.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		frames();
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == all));

		grid.setSelection(0);
		frames();
		((DashboardFragment) activity.getContentFragment(DashboardFragment.TAG)).onRefresh(pull);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == first));

		Entity item = (Entity) grid.getAdapter().getItem(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(showsEntity(activity, item.getTitle()));

		// Back returns to the dashboard itself, which has no content fragment, and there the
		// action button leads to the jobs.
		activity.onBackPressed();
		AppRun.waitFor(() -> activity.getCurrentContentFragment() == null);
		activity.getActionBarFragment().getButtonAction().performClick();
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof JobsListFragment));
	}

	@Test
	public void withoutConnectionTheNoConnectionTextShows() {
		// With the backend stopped before launch, the dashboard shows the no-connection text.
		server.stop();
		ContentActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_error).getVisibility());
		assertEquals(activity.getString(R.string.error_noconnection_page), text(activity.getWindow().getDecorView(), R.id.dashboard_error));
	}

	@Test
	public void aServerErrorPageThatIsNotJsonShowsTheErrorTextNotNoConnection() throws Exception {
		server.stop();
		// A server on the same address and port answers every path with status 503 and an HTML
		// body, so the reply is not JSON and the generic error text is expected instead.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8080), 0);
		down.createContext("/", exchange -> {
			byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(503, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		down.start();
		try {
			ContentActivity activity = launch();
			assertEquals(activity.getString(R.string.error), text(activity.getWindow().getDecorView(), R.id.dashboard_error));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			down.stop(0);
		}
	}
}
