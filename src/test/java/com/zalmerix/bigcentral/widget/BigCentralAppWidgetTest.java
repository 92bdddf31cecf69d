/*
 * Tests the home-screen widget provider BigCentralAppWidget through Robolectric's AppWidgetManager
 * shadow: widgets are created from R.layout.widget, their views are read back with getViewFor, and
 * clicks are replayed. click hands every broadcast a click sends to a new provider instance, so
 * state that must survive between clicks cannot live in the provider object. Expected titles and
 * details come from the promoted entities the test fetches itself, matched by position to the six
 * thumbnails. The cases cover choosing a thumbnail, opening a job or the app, redraws, two
 * widgets, a short list, refresh, a stopped server and no connection.
 */
package com.zalmerix.bigcentral.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SplashActivity;
import com.zalmerix.bigcentral.fragment.EntityFragment;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.JSONResponse;

import standin.backend.BackendServer;

public class BigCentralAppWidgetTest extends AppTest {

	/**
	 * Thumbnail ids in column order, so widget_image_3 stands for index 2 of the promoted list, as
	 * the tests expect.
	 */
	private static final int[] THUMBS = { R.id.widget_image_1, R.id.widget_image_2, R.id.widget_image_3,
			R.id.widget_image_4, R.id.widget_image_5, R.id.widget_image_6 };

	private ShadowAppWidgetManager launcher() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** A detail's text as the user sees it: "" when hidden. */
	private static String detail(View widget, int id) {
		return shows(widget, id) ? text(widget, id) : "";
	}

	private static boolean shows(View widget, int id) {
		return widget.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a widget view; a broadcast it sends goes to a new provider, as the system hands it on. */
	private void click(View widget, int id) {
		// Counting before the click means only the broadcasts this click sends are replayed;
		// earlier ones stay in the shadow's list and are skipped.
		int sent = shadowOf(app()).getBroadcastIntents().size();
		widget.findViewById(id).performClick();
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		for (Intent intent : broadcasts.subList(sent, broadcasts.size())) {
			// Each broadcast must name the provider class explicitly; one without a component
			// makes getComponent return null and this line throw.
			assertEquals(BigCentralAppWidget.class.getName(), intent.getComponent().getClassName());
			new BigCentralAppWidget().onReceive(app(), intent);
		}
	}

	@Test
	public void theWidgetShowsThePromotedJobsAndOpensThem() throws Exception {
		JSONArray promoted = get(API + "/entity?count=6&parameters[promoted]=1").getJSONArray("items");
		assertEquals(6, promoted.length());
		int id = launcher().createWidget(BigCentralAppWidget.class, R.layout.widget);
		View widget = launcher().getViewFor(id);
		assertTrue(AppRun.waitFor(() -> shows(widget, R.id.widget_details)));
		JSONObject first = promoted.getJSONObject(0);
		assertEquals(first.getString("title"), text(widget, R.id.widget_title));
		assertEquals(first.getString("salary"), text(widget, R.id.widget_salary));
		assertEquals(first.getString("contract"), text(widget, R.id.widget_type));
		assertEquals(first.getString("city"), text(widget, R.id.widget_location));
		assertTrue(!shows(widget, R.id.widget_status) && !shows(widget, R.id.widget_progress));
		for (int thumb : THUMBS) {
			assertTrue(AppRun.waitFor(() -> ((ImageView) widget.findViewById(thumb)).getDrawable() != null));
		}

		click(widget, R.id.widget_image_3);
		JSONObject third = promoted.getJSONObject(2);
		assertEquals(third.getString("title"), text(widget, R.id.widget_title));
		// optString gives "" for a job without that field, and detail gives "" for a hidden view,
		// so a third job with no city passes when the location view is hidden or empty.
		assertEquals(third.optString("city"), detail(widget, R.id.widget_location));
		assertEquals(third.optString("salary"), detail(widget, R.id.widget_salary));

		click(widget, R.id.widget_button_open_entity);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
		AppRun.waitFor(() -> true);
		// The started intent must open ContentActivity on the EntityFragment tagged with the third
		// job's id, the one chosen above.
		assertEquals(EntityFragment.getTag(third.getLong("id")), activity.getCurrentContentFragment().getTag());

		click(widget, R.id.widget_logo);
		assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits until the widget shows its details and all six thumbnails. */
	private View loaded(int id) {
		assertTrue(AppRun.waitFor(() -> shows(launcher().getViewFor(id), R.id.widget_details)));
		for (int thumb : THUMBS) {
			assertTrue(AppRun.waitFor(() -> ((ImageView) launcher().getViewFor(id).findViewById(thumb)).getDrawable() != null));
		}
		return launcher().getViewFor(id);
	}

	/** The widget as the home screen draws it again from what it last got, e.g. after a rotation. */
	private View redrawn(int id) {
		launcher().reconstructWidgetViewAsIfPhoneWasRotated(id);
		View widget = launcher().getViewFor(id);
		// The rebuilt view must still have both thumbnail rows, all six images and no progress
		// bar, and it is checked at once, without waiting.
		assertTrue(shows(widget, R.id.widget_thumbs1) && shows(widget, R.id.widget_thumbs2) && !shows(widget, R.id.widget_progress));
		for (int thumb : THUMBS) {
			assertTrue(((ImageView) widget.findViewById(thumb)).getDrawable() != null);
		}
		return widget;
	}

	@Test
	public void aRedrawnWidgetKeepsItsThumbnailsChoiceAndButtons() throws Exception {
		JSONArray promoted = get(API + "/entity?count=6&parameters[promoted]=1").getJSONArray("items");
		int id = launcher().createWidget(BigCentralAppWidget.class, R.layout.widget);
		loaded(id);
		View widget = redrawn(id);
		click(widget, R.id.widget_image_3);
		assertEquals(promoted.getJSONObject(2).getString("title"), text(widget, R.id.widget_title));

		widget = redrawn(id);
		assertEquals(promoted.getJSONObject(2).getString("title"), text(widget, R.id.widget_title));
		click(widget, R.id.widget_image_2);
		assertEquals(promoted.getJSONObject(1).getString("title"), text(widget, R.id.widget_title));
		click(widget, R.id.widget_button_refresh);
		assertTrue(shows(widget, R.id.widget_progress));
	}

	@Test
	public void eachOfTwoWidgetsKeepsItsOwnChoiceWhenTheOtherReloads() throws Exception {
		JSONArray promoted = get(API + "/entity?count=6&parameters[promoted]=1").getJSONArray("items");
		// both load the same pictures at once
		ImageLoader.getInstance().clearMemoryCache();
		// Clearing the disc cache as well as the memory cache makes each widget download its
		// pictures rather than take them from an earlier test.
		ImageLoader.getInstance().clearDiscCache();
		int[] ids = launcher().createWidgets(BigCentralAppWidget.class, R.layout.widget, 2);
		View first = loaded(ids[0]), second = loaded(ids[1]);
		click(first, R.id.widget_image_3);
		click(second, R.id.widget_image_2);
		// the home screen updates the second, which then shows its first job again
		new BigCentralAppWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { ids[1] }));
		String title = promoted.getJSONObject(0).getString("title");
		assertTrue(AppRun.waitFor(() -> title.equals(text(second, R.id.widget_title))));
		// Meanwhile ids[0] must keep its third job, its thumbnails and no progress. Its open
		// button must carry that job's id as EXTRA_WIDGET_ENTITY_ID, where the default of 0 would
		// mean none.
		assertEquals(promoted.getJSONObject(2).getString("title"), text(first, R.id.widget_title));
		assertTrue(!shows(first, R.id.widget_progress) && shows(first, R.id.widget_thumbs1));
		click(first, R.id.widget_button_open_entity);
		assertEquals(promoted.getJSONObject(2).getLong("id"),
				shadowOf(app()).getNextStartedActivity().getLongExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, 0));
	}

	@Test
	public void withFewerThanSixJobsATapOnAnEmptyColumnShowsTheFirst() throws Exception {
		int id = launcher().createWidget(BigCentralAppWidget.class, R.layout.widget);
		View widget = loaded(id);
		// the server answers four jobs
		JSONObject four = get(API + "/entity?count=4&parameters[promoted]=1");
		// Delivers four jobs straight to onEntitiesSuccess, bypassing the network. Worked case:
		// widget_image_5 is index 4, past the last job at index 3, so the widget must show job 0's
		// title.
		new BigCentralAppWidget().onEntitiesSuccess(app(), id, Entity.constructFromDocument(four), new JSONResponse(200, four));
		click(widget, R.id.widget_image_5);
		assertEquals(four.getJSONArray("items").getJSONObject(0).getString("title"), text(widget, R.id.widget_title));
	}

	@Test
	public void refreshReloadsAndOnFailureOrWithNoConnectionTheErrorIsShown() throws Exception {
		String first = get(API + "/entity?count=6&parameters[promoted]=1").getJSONArray("items").getJSONObject(0).getString("title");
		int id = launcher().createWidget(BigCentralAppWidget.class, R.layout.widget);
		View widget = launcher().getViewFor(id);
		assertTrue(AppRun.waitFor(() -> shows(widget, R.id.widget_details)));
		click(widget, R.id.widget_image_2);
		// The second job's title has to differ from the first, so the match after refresh proves
		// that the refresh dropped the choice and reloaded.
		assertTrue(!first.equals(text(widget, R.id.widget_title)));

		click(widget, R.id.widget_button_refresh);
		// Straight after the click, before any answer arrives, progress shows and the details are
		// hidden.
		assertTrue(shows(widget, R.id.widget_progress) && !shows(widget, R.id.widget_details));
		assertTrue(AppRun.waitFor(() -> shows(widget, R.id.widget_details) && first.equals(text(widget, R.id.widget_title))));

		server.stop();
		try {
			click(widget, R.id.widget_button_refresh);
			// With the server stopped, refresh must end on the error view with progress hidden.
			assertTrue(AppRun.waitFor(() -> shows(widget, R.id.widget_error) && !shows(widget, R.id.widget_progress)));
		} finally {
			// The finally block restarts the server on port 8080 and reassigns the server field,
			// so the rest of this test and later tests still have one.
			server = BackendServer.start(8080);
		}

		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(widget, R.id.widget_button_refresh);
		// With no active network, the error shows at once, without waiting, and carries the
		// no-connection message.
		assertTrue(shows(widget, R.id.widget_error) && !shows(widget, R.id.widget_details) && !shows(widget, R.id.widget_progress));
		assertEquals("No connection. Pull down to try again.", text(widget, R.id.widget_error));
	}
}
