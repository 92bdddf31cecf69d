/*
 * Tests the screen that uploads a recorded video file under a title, driven by the upload helper,
 * which starts MyVideoActivity with the file path, types the title and presses the action button.
 * Results are checked on the server through items from ProfileMyVideosFragmentTest, and the error
 * helper reads the notification overlay. The tests cover a signed-in upload whose stored bytes
 * match the file, failures that keep the screen open, a retry that names an untitled video after
 * the date, and recreation keeping a single player.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.fragment.ProfileMyVideosFragmentTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;

public class MyVideoActivityTest extends AppTest {

	private MyVideoActivity upload(File file, String title) {
		Intent intent = new Intent(app(), MyVideoActivity.class).putExtra(MyVideoActivity.EXTRA_VIDEO, file.getAbsolutePath());
		MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
		((TextView) activity.findViewById(R.id.myvideo_title)).setText(title);
		activity.getActionBarFragment().getButtonAction().performClick();
		return activity;
	}

	/** The error overlay's message, or null while no error is shown. */
	static String error(Activity activity) {
		View icon = activity.findViewById(R.id.notification_icon);
		TextView text = (TextView) activity.findViewById(R.id.notification_text);
		// A hidden or absent icon gives null, and a visible icon with hidden text gives "", so
		// callers can tell an error without a message from no error.
		return icon == null || icon.getVisibility() != View.VISIBLE ? null
				: text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	@Test
	public void uploadsTheRecordedVideoUnderItsTitle() throws Exception {
		String token = signIn();
		File file = File.createTempFile("rec", ".MP4");
		byte[] bytes = { 0, 0, 0, 24, 'f', 't', 'y', 'p' };
		Files.write(file.toPath(), bytes);
		MyVideoActivity activity = upload(file, "Mon entretien");
		// Polled because the upload completes asynchronously, and only then does the activity
		// finish with RESULT_OK.
		assertTrue(AppRun.waitFor(activity::isFinishing));
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());

		JSONArray videos = items("/applicant-video", token);
		assertEquals(1, videos.length());
		JSONObject video = videos.getJSONObject(0);
		assertEquals("Mon entretien", video.getString("title"));
		String stream = video.getJSONObject("video").getString("stream_url");
		// Downloading from the stream URL must return exactly the bytes written to the file.
		assertArrayEquals(bytes, new java.net.URL(stream).openStream().readAllBytes());
	}

	@Test
	public void aFailedStepShowsTheErrorAndKeepsTheScreenOpen() throws Exception {
		File file = File.createTempFile("rec", ".MP4");
		Files.write(file.toPath(), new byte[] { 1 });
		// signed out: the server refuses to create the video and says why
		MyVideoActivity signedOut = upload(file, "");
		// Signed out, the overlay must carry the server's message, so the result must be neither
		// null nor empty.
		assertTrue(AppRun.waitFor(() -> error(signedOut) != null && !error(signedOut).isEmpty()));
		assertFalse(signedOut.isFinishing());

		// the recorded file is gone: the upload fails and nothing is listed
		String token = signIn();
		File missing = new File(file.getPath() + ".gone");
		MyVideoActivity activity = upload(missing, "y");
		// A missing file shows the overlay with no message, which error returns as "".
		assertTrue(AppRun.waitFor(() -> "".equals(error(activity))));
		assertFalse(activity.isFinishing());
		assertEquals(0, items("/applicant-video", token).length());

		// the screen stays usable: signed in, with no title, the video is named after the date
		signedOut.getActionBarFragment().getButtonAction().performClick();
		assertTrue(AppRun.waitFor(signedOut::isFinishing));
		// The default title is today's date in the "EE dd MMM y" pattern with UK locale; it is the
		// only video listed because the missing-file upload created none.
		assertEquals(new SimpleDateFormat("EE dd MMM y", Locale.UK).format(new Date()),
				items("/applicant-video", token).getJSONObject(0).getString("title"));
	}

	@Test
	public void aRecreatedUploadScreenKeepsOnePlayer() throws Exception {
		File file = File.createTempFile("rec", ".MP4");
		Intent intent = new Intent(app(), MyVideoActivity.class).putExtra(MyVideoActivity.EXTRA_VIDEO, file.getAbsolutePath());
		ActivityController<MyVideoActivity> activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().recreate();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// One child in the preview container after recreation means only one player exists.
		assertEquals(1, ((ViewGroup) activity.get().findViewById(R.id.myvideo_preview_container)).getChildCount());
	}
}
