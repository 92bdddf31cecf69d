/*
 * Checks ApplyActivity against the local server: a signed-in user with an uploaded video opens job
 * 1, taps Apply, picks the video and submits, after which the job screen and the server both show
 * the application; it also covers the signed-out path, a refused submission and paging of the
 * video list.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.fragment.ProfileMyVideosFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.EntityFragment;

public class ApplyActivityTest extends AppTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens job 1 from its list JSON, as the jobs list does, and taps Apply. */
	private ContentActivity job(String token) throws Exception {
		// A null token fetches the job without services_token.
		JSONObject job = get(API + "/entity/1" + (token == null ? "" : "?services_token=" + token));
		ContentActivity content = content(EntityFragment.newInstance(job), EntityFragment.getTag(1));
		// Apply starts the next activity, which callers read from the shadow: ApplyActivity for a
		// result when signed in, SigninDialogActivity otherwise.
		content.findViewById(R.id.entity_button_apply).performClick();
		return content;
	}

	/** Starts ApplyActivity from the started intent and picks the first video. */
	private ApplyActivity pickFirstVideo(Intent started) {
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, started).setup().get();
		ListView list = (ListView) apply.findViewById(R.id.apply_videos_list);
		// Videos load in the background, so the list is empty until the looper has delivered the
		// first page.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return apply;
	}

	@Test
	public void appliesWithAVideoAndTheJobShowsApplied() throws Exception {
		String token = signIn();
		long video = video(token, "Mon pitch");
		ContentActivity content = job(token);
		Intent started = shadowOf(content).getNextStartedActivityForResult().intent;
		assertEquals(ApplyActivity.class.getName(), started.getComponent().getClassName());

		ApplyActivity apply = pickFirstVideo(started);
		// After the pick the flipper shows its second child, whose texts are checked next.
		assertEquals(1, ((ViewFlipper) apply.findViewById(R.id.apply_flipper)).getDisplayedChild());
		assertEquals(get(API + "/entity/1").getString("title"), text(apply, R.id.apply_job_title));
		assertEquals("Mon pitch", text(apply, R.id.apply_video_title));
		// Name and address come from the seeded demo user that signIn logs in.
		assertEquals("Camille Martin", text(apply, R.id.apply_name));
		assertEquals("E-mail: " + DEMO_MAIL, text(apply, R.id.apply_email));

		apply.getActionBarFragment().getButtonAction().performClick();
		assertTrue(AppRun.waitFor(apply::isFinishing));
		// Robolectric does not hand the result back by itself, so the test delivers it to
		// ContentActivity.
		shadowOf(content).receiveResult(started, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.findViewById(R.id.entity_applied).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.entity_button_apply).getVisibility());

		// The server's own list of applied jobs now holds exactly this job, with status applied.
		JSONArray myJobs = items("/entity?parameters[type]=job&order[application]=DESC&filters[applied_for]=1", token);
		assertEquals(1, myJobs.length());
		assertEquals("applied", myJobs.getJSONObject(0).getJSONObject("application").getString("status"));
		assertEquals(1, items("/entity?parameters[application][video_id]=" + video
				+ "&order[application]=DESC", token).getJSONObject(0).getLong("id"));
	}

	@Test
	public void signedOutApplyAsksToSignInAndARefusedApplicationShowsAnError() throws Exception {
		// Signed out, Apply goes to the sign-in dialog instead.
		assertEquals(SigninDialogActivity.class.getName(),
				shadowOf(job(null)).getNextStartedActivity().getComponent().getClassName());
		String token = signIn();
		long video = video(token, "Pitch");
		ContentActivity content = job(token);
		ApplyActivity apply = pickFirstVideo(shadowOf(content).getNextStartedActivityForResult().intent);
		// meanwhile the application went through from elsewhere: the server refuses a second one
		http("POST", API + "/application?services_token=" + token, "{\"job_id\":1,\"video_id\":" + video + "}");
		apply.getActionBarFragment().getButtonAction().performClick();
		// The server's refusal surfaces as the generic error text and the screen stays open.
		assertTrue(AppRun.waitFor(() -> "Unknown error".equals(MyVideoActivityTest.error(apply))));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void scrollingNearTheEndLoadsOneNextPageAtATime() throws Exception {
		String token = signIn();
		// Eleven videos make the list longer than one page; the count check below shows a page
		// holds ten.
		for (int i = 1; i <= 11; i++) {
			video(token, "Pitch " + i);
		}
		List<Runnable> started = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(started::add); // background tasks are held, run here by hand
		Intent intent = new Intent(app(), ApplyActivity.class).putExtra("entity", get(API + "/entity/1").toString());
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
		started.remove(0).run(); // the first page, with a link to the next
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) apply.findViewById(R.id.apply_videos_list);
		assertEquals(10, list.getCount());
		for (int i = 0; i < 3; i++) {
			// First visible 5 plus 5 visible reaches the total of 10, so each call reports the end
			// of the list.
			apply.onScroll(list, 5, 5, 10);
		}
		// one next page, however often the list reports its end
		assertEquals(1, started.size());
	}
}
