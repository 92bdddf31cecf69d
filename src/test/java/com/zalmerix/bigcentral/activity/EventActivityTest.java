/*
 * Exercises the once-a-day partner event that ContentActivity may open over its dashboard,
 * steering each launch through the PrefEventDay weekday and PrefEventReadIds preferences.
 * launchOnANewDay stores yesterday's weekday so the check runs, and shownEvent reads the
 * EventActivity intent started for result. finishInto runs that activity, presses a button and
 * feeds its result back to ContentActivity by hand. The tests cover the event's content and jobs
 * link, closing it, whole-id matching of read events, the offline, server-down and same-day cases,
 * and recreation keeping a single video player.
 */
package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.DashboardFragment;
import com.zalmerix.bigcentral.fragment.PartnerFragment;

import standin.backend.BackendServer;

public class EventActivityTest extends AppTest {

	/**
	 * Calendar weekday, from 1 for Sunday to 7 for Saturday, read once when the class loads.
	 */
	private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

	/** Launches ContentActivity as on a new weekday (last check "yesterday"), up to the dashboard. */
	private ContentActivity launchOnANewDay() {
		// Stores the previous weekday, wrapping Sunday back to Saturday: with TODAY 1 this writes
		// 7, with TODAY 4 it writes 3.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("PrefEventDay", TODAY == 1 ? 7 : TODAY - 1).commit();
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		// The dashboard fragment is polled for, while the menu button and the hidden progress are
		// asserted straight after.
		assertTrue(AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG) != null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_button_menu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.content_progress).getVisibility());
		return a;
	}

	private Intent shownEvent(ContentActivity a) {
		// Throws a NullPointerException if no activity was started for result, so callers rely on
		// the event having been opened.
		Intent shown = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EventActivity.class.getName(), shown.getComponent().getClassName());
		return shown;
	}

	private void finishInto(ContentActivity a, Intent shown, int button) {
		EventActivity event = Robolectric.buildActivity(EventActivity.class, shown).setup().get();
		event.findViewById(button).performClick();
		assertTrue(event.isFinishing());
		// Robolectric does not deliver an activity result by itself, so the result code and intent
		// are passed to ContentActivity by hand.
		shadowOf(a).receiveResult(shown, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
	}

	@Test
	public void theDailyEventShowsOnceAndItsJobsLinkOpensThePartner() throws Exception {
		ContentActivity a = launchOnANewDay();
		Intent shown = shownEvent(a);
		// Opening the event stores today's weekday, so a second launch on the same day skips the
		// check.
		assertEquals(TODAY, PreferenceManager.getDefaultSharedPreferences(app()).getInt("PrefEventDay", 0));

		EventActivity event = Robolectric.buildActivity(EventActivity.class, shown).setup().get();
		JSONObject served = get(API + "/event").getJSONArray("items").getJSONObject(0);
		assertEquals(served.getJSONObject("partner").getString("name"), ((TextView) event.findViewById(R.id.event_title)).getText().toString());
		assertEquals(served.getString("description"), ((TextView) event.findViewById(R.id.event_description)).getText().toString());
		VideoView video = (VideoView) event.findViewById(R.id.video_player_video);
		// The expected URI is built from the server's base URL, so the test follows whatever
		// address the server runs on.
		assertEquals(server.baseUrl() + "/media/sample.mp4", shadowOf(video).getVideoURIString());
		// Polled until the loaded logo has replaced the placeholder, the two told apart by the
		// width check below.
		ImageView logo = (ImageView) event.findViewById(R.id.event_partner_logo);
		// the placeholder is 160 px wide, the partner's logo 128 px
		assertTrue(AppRun.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() <= 128));

		event.findViewById(R.id.event_jobs_link).performClick();
		assertTrue(event.isFinishing());
		shadowOf(a).receiveResult(shown, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
		// The jobs link's result makes ContentActivity switch to the partner screen, whose header
		// text fills in once loaded.
		assertTrue(AppRun.waitFor(() -> a.getCurrentContentFragment() instanceof PartnerFragment));
		TextView title = (TextView) a.findViewById(R.id.partner_header_title);
		assertTrue(AppRun.waitFor(() -> "HÔTELLERIE PLUS".equals(title.getText().toString())));
		assertEquals(a.getString(R.string.title_partners), ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());

		// on the next weekday the same event is not shown again
		ContentActivity again = launchOnANewDay();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void closingTheEventLeavesTheDashboard() {
		ContentActivity a = launchOnANewDay();
		finishInto(a, shownEvent(a), R.id.event_button_cancel);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Cancelling leaves no content fragment and an empty back stack, so only the dashboard
		// remains.
		assertNull(a.getCurrentContentFragment());
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void readEventIdsMatchWholeIds() {
		// "[11][21]" does not contain "[1]", so event 1 is still shown
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("PrefEventReadIds", "[11][21]").commit();
		shownEvent(launchOnANewDay());
		// Event 1's id is appended in brackets after the stored ids, so "[11][21]" becomes
		// "[11][21][1]".
		assertEquals("[11][21][1]", PreferenceManager.getDefaultSharedPreferences(app()).getString("PrefEventReadIds", ""));
	}

	@Test
	public void noEventWithoutConnectionOnTheSameDayOrWhenTheCheckFails() {
		// without a connection nothing is fetched and the weekday stays unchecked
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Clearing the active network makes the app see no connection; the saved info is restored
		// before the next step.
		shadowOf(cm).setActiveNetworkInfo(null);
		ContentActivity offline = launchOnANewDay();
		assertNull(shadowOf(offline).getNextStartedActivityForResult());
		// Offline, the weekday is not stored, so the next launch on the same day still checks.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getInt("PrefEventDay", 0) != TODAY);
		shadowOf(cm).setActiveNetworkInfo(online);

		// a failed check (server down) still shows the dashboard
		server.stop();
		try {
			ContentActivity failed = launchOnANewDay();
			assertNull(shadowOf(failed).getNextStartedActivityForResult());
		} finally {
			// Restarted in finally so that later tests find the server again on port 8080 even if
			// an assertion fails.
			server = BackendServer.start(8080);
		}

		// once checked today, a launch goes straight to the dashboard
		assertEquals(TODAY, PreferenceManager.getDefaultSharedPreferences(app()).getInt("PrefEventDay", 0));
		ContentActivity sameDay = Robolectric.buildActivity(ContentActivity.class).setup().get();
		// Asserted without waiting: with the day already checked, the dashboard is present as soon
		// as setup returns.
		assertNotNull(sameDay.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG));
		assertNull(shadowOf(sameDay).getNextStartedActivityForResult());
	}

	@Test
	public void aRecreatedEventKeepsOnePlayer() {
		ContentActivity a = launchOnANewDay();
		// recreate() tears the activity down and builds it again, and the idle then runs any work
		// posted during that.
		ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class, shownEvent(a)).setup().recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Exactly one child means the recreated activity did not add a second player beside the
		// first.
		assertEquals(1, ((ViewGroup) event.get().findViewById(R.id.event_video)).getChildCount());
	}
}
