/*
 * Holds shared helpers for the profile tests and tests My videos itself. content launches the
 * activity and optionally pushes a content fragment. video creates a video record, uploads a
 * multipart body to the upload URL the server returns, and attaches that upload's answer to the
 * record. items fetches an authenticated list, and swipeFirstRow lays out a list and replays a
 * drag to its touch listener. The tests check paging, delisting by swipe and opening a video. They
 * also check that a recycled row for a video without a thumbnail keeps the placeholder image after
 * the other video's thumbnail load ends.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.ApplicationVideoListAdapter;
import com.zalmerix.bigcentral.adapter.MyVideoListAdapter;
import com.zalmerix.bigcentral.adapter.ObjectArrayAdapter;
import com.zalmerix.bigcentral.models.MyVideo;

public class ProfileMyVideosFragmentTest extends AppTest {

	/** ContentActivity on the dashboard (the daily event already seen), with a profile screen on top. */
	public static ContentActivity content(ContentFragment fragment, String tag) {
		ContentActivity activity = launch();
		// With a null fragment the caller just gets the launched activity.
		if (fragment != null) {
			activity.addContentFragment(fragment, tag, true);
			// Idling attaches the fragment and creates its view before the caller looks inside it.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Creates, uploads and attaches a video on the server, as another device of the user would. */
	public static long video(String token, String title) throws Exception {
		// Posts only a title; the response body, at index 1 of http's result, must hold the new id
		// and an upload_url.
		JSONObject created = new JSONObject((String) http("POST", API + "/applicant-video?services_token=" + token,
				new JSONObject().put("title", title).toString())[1]);
		HttpURLConnection c = (HttpURLConnection) new URL(created.getString("upload_url")).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The boundary XyZ must match the delimiters written in the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			// A single file part named file, with a .MP4 filename and the title text as its
			// content, followed by the closing delimiter.
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.MP4\"\r\n\r\n" + title
					+ "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The upload's answer is read whole and inserted unparsed as the data field, so the PUT
		// body is valid JSON only if that answer is.
		String upload = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		long id = created.getLong("id");
		// Attaches the upload to the created record, which makes the video count as uploaded for
		// the user.
		http("PUT", API + "/applicant-video/" + id + "?services_token=" + token, "{\"data\":" + upload + "}");
		return id;
	}

	public static JSONArray items(String pathAndQuery, String token) throws Exception {
		// Appends the token with & when the path already has a query, else with ?. For example,
		// /applicant-video becomes /applicant-video?services_token=T, and
		// /applicant-video?count=20 gets &services_token=T.
		return get(API + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "services_token=" + token)
				.getJSONArray("items");
	}

	/** Swipes the first row sideways through the list's touch listener, as a finger would. */
	public static void swipeFirstRow(ListView list, float dx) {
		// A 480 by 800 layout is forced because rows have no position or size until laid out, and
		// the swipe needs the first row's vertical centre.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		// The swipe starts 40 pixels from the left at the row's vertical centre; dx is added to x,
		// so a positive dx swipes right and a negative one left.
		float y = row.getTop() + row.getHeight() / 2f, x = 40;
		long t = SystemClock.uptimeMillis();
		// Events go straight to the list's touch listener, so only that listener's swipe handling
		// is exercised.
		View.OnTouchListener touch = shadowOf(list).getOnTouchListener();
		// Down, a halfway move at 200 ms, the full move at 400 ms, then up at the same point; for
		// example, a dx of 400 gives x of 40, 240, 440 and 440.
		touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		touch.onTouch(list, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		touch.onTouch(list, MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		touch.onTouch(list, MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Runs the work the listener posted, so the adapter reflects the swipe when this returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPagesDelistsOnSwipeAndOpensTheVideoPage() throws Exception {
		String token = signIn();
		// Twelve videos are more than the first page of ten.
		for (int i = 1; i <= 12; i++) {
			video(token, "Video " + i);
		}
		ProfileMyVideosFragment fragment = new ProfileMyVideosFragment();
		ContentActivity activity = content(fragment, ProfileMyVideosFragment.TAG);
		ListView list = (ListView) fragment.getView().findViewById(R.id.profile_myvideos_list);
		// 10 on the first page, then the rest as the end of the list shows
		assertTrue(AppRun.waitFor(() -> list.getCount() >= 10));
		list.setSelection(9);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 12));
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The loading indicator must be gone once both pages are in.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.profile_myvideos_list_progress).getVisibility());

		// a short drag is cancelled, a long swipe delists the newest video on the server
		swipeFirstRow(list, 30);
		// A 30 pixel drag keeps all 12 rows, while a 400 pixel swipe removes the newest row at
		// once, before the server answers.
		assertEquals(12, list.getAdapter().getCount());
		swipeFirstRow(list, 400);
		assertEquals(11, list.getAdapter().getCount());
		// the success overlay follows the server's answer
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.notification_icon) != null
				&& activity.findViewById(R.id.notification_icon).isShown()));
		// count=20 exceeds what is left, so all 11 come back; the newest remaining is Video 11,
		// since Video 12 was row 0.
		assertEquals(11, items("/applicant-video?count=20", token).length());
		assertEquals("Video 11", items("/applicant-video", token).getJSONObject(0).getString("title"));

		// a tap opens the video page
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof MyVideoFragment));
	}

	@Test
	public void aRowReusedForAVideoWithNoThumbnailKeepsTheNoThumbnailImage() throws Exception {
		String token = signIn();
		video(token, "With a thumbnail");
		JSONObject item = items("/applicant-video", token).getJSONObject(0);
		// A deep copy through toString, with thumbnail_url then removed, so the two videos differ
		// only in the thumbnail.
		JSONObject without = new JSONObject(item.toString());
		without.remove("thumbnail_url");
		// the profile's list and the list to apply with
		noThumbnailKept(new MyVideoListAdapter(app()), R.id.myvideo_thumbnail, item, without);
		noThumbnailKept(new ApplicationVideoListAdapter(app()), R.id.applicationvideo_thumbnail, item, without);
	}

	private void noThumbnailKept(ObjectArrayAdapter<MyVideo> adapter, int thumbnailId, JSONObject item, JSONObject without)
			throws Exception {
		// Clearing the memory cache makes the thumbnail load a real pending load rather than an
		// immediate cache hit.
		ImageLoader.getInstance().clearMemoryCache();
		adapter.add(MyVideo.constructFromJSON(item));
		adapter.add(MyVideo.constructFromJSON(without));
		ListView list = new ListView(app());
		View row = adapter.getView(0, null, list);
		// Rebinding row 0's view for position 1 must reuse it, moving it from a video whose
		// thumbnail is still loading to one with no thumbnail.
		assertSame(row, adapter.getView(1, row, list));
		// a second view of the same picture is shown after the row's pending load ends
		ImageView other = new ImageView(app());
		// Loading the same URL into another view and waiting for it makes sure the row's earlier
		// load has ended too; if that load wrote into the reused row, the placeholder would be
		// gone.
		ImageLoader.getInstance().displayImage(item.getString("thumbnail_url"), other);
		assertTrue(AppRun.waitFor(() -> other.getDrawable() != null));
		ImageView thumbnail = (ImageView) row.findViewById(thumbnailId);
		// The shadow drawable reports the resource it was made from, which must be the
		// no-thumbnail placeholder.
		assertEquals(R.drawable.myvideo_no_thumb, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}
}
