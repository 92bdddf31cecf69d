/*
 * Seeds server data for the signed-in user through the API and checks three profile lists against
 * it. jobs applies with one uploaded video to the first count jobs, which fills both My jobs and
 * the activity feed. bookmarks flags two fixed entities. open builds the activity with a profile
 * screen on top, taps a button and returns the list of the screen that opens, keeping the activity
 * for tapFirst. The later application is expected first, and the feed's unread marking is driven
 * by the PrefReadNewsIds preference.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.ProfileMyVideosFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;

/** My jobs, the activity feed and the bookmarks, each opened from the profile screen. */
public class ProfileListsTest extends AppTest {

	/**
	 * Set by open; tapFirst and the swipe checks read it.
	 */
	private ContentActivity activity;

	/** Opens the profile screen, taps one of its buttons and answers the list it opens. */
	private ListView open(int button, int list) {
		// The content helper comes from ProfileMyVideosFragmentTest through the static import.
		activity = content(ProfileFragment.newInstance(), ProfileFragment.TAG);
		activity.findViewById(button).performClick();
		// Idling lets the new fragment's view exist before the list is looked up in it.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.getCurrentContentFragment().getView().findViewById(list);
	}

	/** Applies to the first jobs with an uploaded video, as the app does; each gives a news item. */
	public static JSONArray jobs(String token, int count) throws Exception {
		// Fetches exactly count jobs in server order, so index i of the returned array is the i-th
		// application sent below.
		JSONArray jobs = items("/entity?parameters[type]=job&count=" + count, token);
		// One video is uploaded and reused for every application.
		long video = video(token, "Pitch");
		for (int i = 0; i < count; i++) {
			http("POST", API + "/application?services_token=" + token,
					"{\"job_id\":" + jobs.getJSONObject(i).getLong("id") + ",\"video_id\":" + video + "}");
		}
		return jobs;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private EntityFragment tapFirst(ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment));
		return (EntityFragment) activity.getCurrentContentFragment();
	}

	@Test
	public void myJobsListsTheApplicationsWithTheirStatusAndOpensAJob() throws Exception {
		String token = signIn();
		JSONArray jobs = jobs(token, 2);
		ListView list = open(R.id.profile_button_jobs, R.id.profile_entity_list);
		// Two laid-out children means both applications have loaded.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2));
		// newest application first
		String second = jobs.getJSONObject(1).getString("title");
		assertEquals(second + ":", text(list.getChildAt(0), R.id.item_entity_title));
		// Each application row carries its status text.
		assertEquals("APPLICATION SENT", text(list.getChildAt(0), R.id.item_entity_status));

		EntityFragment job = tapFirst(list);
		assertEquals(second.toUpperCase(java.util.Locale.US) + ":", text(job.getView(), R.id.entity_title));
		// The entity page must show that the user already applied.
		assertEquals(View.VISIBLE, job.getView().findViewById(R.id.entity_applied).getVisibility());
	}

	@Test
	public void theFeedPagesMarksUnreadItemsAndOpensTheirJob() throws Exception {
		String token = signIn();
		JSONArray jobs = jobs(token, 12);
		ListView list = open(R.id.profile_button_activity, R.id.profile_news_list);
		// 10 on the first page, then the rest as the end of the list shows
		assertTrue(AppRun.waitFor(() -> list.getCount() >= 10));
		// Index 9 is the last row of the first page; a total of 12 means the second page brought
		// the remaining two.
		list.setSelection(9);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 12));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// an item not seen yet is marked (white on pink) when first shown, plain afterwards
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("PrefReadNewsIds", "").commit();
		// A null convertView makes the adapter build a fresh row on each call.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_description);
		assertEquals(activity.getResources().getColor(R.color.text_color_white), first.getCurrentTextColor());
		first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_description);
		assertEquals(activity.getResources().getColor(R.color.text_color_dark_gray), first.getCurrentTextColor());

		// Row 0 is the newest feed item, which belongs to the last job applied to: index 11 of the
		// 12.
		EntityFragment job = tapFirst(list);
		assertEquals(jobs.getJSONObject(11).getString("title").toUpperCase(java.util.Locale.US) + ":",
				text(job.getView(), R.id.entity_title));
	}

	/** Bookmarks a job (2) and a coaching video (5) and opens the bookmarks with their two rows. */
	private ListView bookmarks(String token) throws Exception {
		// Both flags are sent before the list opens, so the list's first load already holds both
		// rows.
		http("POST", API + "/entity/2/bookmark?action=flag&services_token=" + token, null);
		http("POST", API + "/entity/5/bookmark?action=flag&services_token=" + token, null);
		ListView list = open(R.id.profile_button_bookmarks, R.id.profile_bookmarks_list);
		assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2));
		return list;
	}

	@Test
	public void bookmarksAreListedRemovedBySwipeAndOpened() throws Exception {
		String token = signIn();
		ListView list = bookmarks(token);
		// The second row's title is kept because, once the first row is swiped away, that row must
		// move up to position 0.
		String kept = text(list.getChildAt(1), R.id.item_entity_title);

		// A 400 pixel swipe to the left on the first row removes that bookmark, and the
		// notification overlay appears after the server has answered.
		swipeFirstRow(list, -400);
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.notification_icon) != null
				&& activity.findViewById(R.id.notification_icon).isShown()));
		// Only entity 2 is still bookmarked on the server, so the swiped first row was entity 5.
		assertEquals(2, items("/entity?parameters[bookmark]=1", token).getJSONObject(0).getLong("id"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept, text(list.getChildAt(0), R.id.item_entity_title));

		EntityFragment entity = tapFirst(list);
		// The entity page shows the kept row's title text upper-cased in the US locale.
		assertEquals(kept.toUpperCase(java.util.Locale.US), text(entity.getView(), R.id.entity_title));
	}

	@Test
	public void aBookmarkRowReusedBetweenAJobAndACoachingVideoShowsAllItsLines() throws Exception {
		ListView list = bookmarks(signIn());
		View row = null;
		// Positions 0, 1, 0 pass each returned row back as convertView. The same view is rebound
		// from one entity type to the other and back, and each time every line the current type
		// needs must be visible.
		for (int position : new int[] { 0, 1, 0 }) {
			row = list.getAdapter().getView(position, row, list);
			// The item's type decides which lines must show: location, salary and contract for a
			// job, the description otherwise.
			boolean job = "job".equals(((Entity) list.getAdapter().getItem(position)).getType());
			int[] lines = job ? new int[] { R.id.item_entity_location, R.id.item_entity_job_salary, R.id.item_entity_job_contract }
					: new int[] { R.id.item_entity_description };
			for (int line : lines) {
				assertEquals(View.VISIBLE, row.findViewById(line).getVisibility());
			}
		}
	}
}
