/*
 * Tests the video player view under Robolectric where a partner screen or an entity screen embeds
 * it, and in MyVideoActivity playing a local file offline. The two embedded cases share roundTrip.
 * In it, clicks toggle playback, and the fullscreen button hands the position to
 * VideoPlayerActivity in a started-for-result intent. The position is changed there, and the
 * result is delivered back by hand, so the inline player must resume from it.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.MyVideoActivity;
import com.zalmerix.bigcentral.activity.VideoPlayerActivity;

public class VideoPlayerFragmentTest extends AppTest {

	@Test
	public void playsInlinePausesGoesFullscreenAndResumesAtTheHandedBackPosition() throws Exception {
		JSONObject partner = get(API + "/partner").getJSONArray("items").getJSONObject(0);
		ContentActivity activity = DashboardFragmentTest.launch();
		activity.addContentFragment(PartnerFragment.newInstance(partner.getLong("id"), partner.getString("feed")), PartnerFragment.TAG, true);
		// the played time is a duration: a zone half an hour off UTC does not shift it
		TimeZone zone = TimeZone.getDefault();
		// Worked number: 9000 ms read as a clock time in UTC+5:30 is 05:30:09, whose minutes and
		// seconds give 30:09, not the 00:09 that roundTrip waits for.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			roundTrip(activity);
		} finally {
			// Restored in finally because the default zone is JVM-wide and would otherwise carry
			// into later tests whenever roundTrip fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theEntityScreensNestedPlayerResumesAfterFullscreenToo() throws Exception {
		long id = get(API + "/entity?count=1").getJSONArray("items").getJSONObject(0).getLong("id");
		ContentActivity activity = DashboardFragmentTest.launch();
		activity.addContentFragment(EntityFragment.newInstance(id), EntityFragment.getTag(id), true);
		roundTrip(activity);
	}

	@Test
	public void aLocalFilePlaysWithNoConnection() throws Exception {
		File file = File.createTempFile("rec", ".MP4");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(app(), MyVideoActivity.class).putExtra(MyVideoActivity.EXTRA_VIDEO, file.getAbsolutePath());
		MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.video_player) != null));
		View player = activity.findViewById(R.id.video_player);
		player.performClick();
		assertTrue(((VideoView) player.findViewById(R.id.video_player_video)).isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.video_player_error).getVisibility());
	}

	private static void roundTrip(ContentActivity activity) {
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.video_player) != null));
		View player = activity.findViewById(R.id.video_player);
		VideoView video = player.findViewById(R.id.video_player_video);
		View play = player.findViewById(R.id.video_player_button_play);

		// The first click must start playback and hide the play button; the second must pause it
		// and show the button again.
		player.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, play.getVisibility());
		player.performClick();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());

		// The inline position of 4000 ms is what the fullscreen intent must carry; the default of
		// -1 below makes a missing extra fail rather than read as 0.
		video.seekTo(4000);
		player.findViewById(R.id.video_player_button_fullscreen).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4000, started.intent.getIntExtra(VideoPlayerActivity.EXTRA_CURRENT_POSITION, -1));

		VideoPlayerActivity fullscreen = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup().get();
		AppRun.waitFor(() -> fullscreen.findViewById(R.id.video_player) != null);
		((VideoView) fullscreen.findViewById(R.id.video_player_video)).seekTo(9000);
		fullscreen.findViewById(R.id.video_player_button_fullscreen).performClick();
		assertTrue(fullscreen.isFinishing());

		Intent result = shadowOf(fullscreen).getResultIntent();
		// receiveResult finds the pending request by the intent that was started, so
		// started.intent must be passed for the result to reach the activity's handler.
		shadowOf(activity).receiveResult(started.intent, shadowOf(fullscreen).getResultCode(), result);
		// Playback must resume at 9000 ms, the position set in fullscreen, not the 4000 it was
		// sent with.
		assertTrue(video.isPlaying());
		assertEquals(9000, video.getCurrentPosition());
		assertEquals(View.VISIBLE, player.findViewById(R.id.video_player_controls).getVisibility());
		assertTrue(AppRun.waitFor(() -> "00:09".equals(DashboardFragmentTest.text(player, R.id.video_player_time))));
	}
}
