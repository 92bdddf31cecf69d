/*
 * Checks the page of a single uploaded video. The test uploads a video, applies with it to job 3
 * through the API, opens My videos and taps the newest row. openNewest returns the fragment and
 * hands the activity back through the caller's one-element array. The page must show the title,
 * host a player fragment and list the one job applied for, and tapping that job must open its
 * entity page.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.ProfileMyVideosFragmentTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;

public class MyVideoFragmentTest extends AppTest {

	/** Opens My videos and taps the first (newest) video. */
	private MyVideoFragment openNewest(ContentActivity[] holder) {
		ProfileMyVideosFragment videos = new ProfileMyVideosFragment();
		ContentActivity activity = content(videos, ProfileMyVideosFragment.TAG);
		// Filled before any waiting, so the caller can reach the activity in its own later checks.
		holder[0] = activity;
		ListView list = (ListView) videos.getView().findViewById(R.id.profile_myvideos_list);
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0));
		// Row 0 is taken as the newest video, so the video uploaded last in the test is the one
		// opened.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof MyVideoFragment));
		return (MyVideoFragment) activity.getCurrentContentFragment();
	}

	@Test
	public void showsTheVideoAndItsJobsAndOpensAJob() throws Exception {
		String token = signIn();
		long video = video(token, "Pitch");
		// Applying with this video to job 3 is what makes that job the related list's only entry.
		http("POST", API + "/application?services_token=" + token, "{\"job_id\":3,\"video_id\":" + video + "}");
		ContentActivity[] activity = new ContentActivity[1];
		MyVideoFragment page = openNewest(activity);
		View view = page.getView();
		assertEquals("Pitch", ((TextView) view.findViewById(R.id.myvideo_header_title)).getText().toString());
		assertNotNull(page.getFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG));
		ListView jobs = (ListView) view.findViewById(R.id.myvideo_related);
		// the header, then the one job applied for with this video
		assertTrue(AppRun.waitFor(() -> jobs.getAdapter().getCount() == 2));
		// The progress indicator of the related list must be gone once the jobs have loaded.
		assertEquals(View.GONE, view.findViewById(R.id.myvideo_header_related_progress).getVisibility());

		// Position 1 skips the header row.
		jobs.performItemClick(jobs.getChildAt(1), 1, 1);
		assertTrue(AppRun.waitFor(() -> activity[0].getCurrentContentFragment() instanceof EntityFragment
				&& activity[0].getCurrentContentFragment().getView().findViewById(R.id.entity_title).isShown()));
		// The entity title is expected upper-cased in the US locale with a trailing colon.
		String title = get(API + "/entity/3").getString("title").toUpperCase(java.util.Locale.US) + ":";
		assertEquals(title, ((TextView) activity[0].getCurrentContentFragment().getView().findViewById(R.id.entity_title)).getText().toString());
	}
}
