/*
 * Tests video recording end to end on Robolectric's camera and recorder shadows. Before each test
 * a front camera with a 640 by 480 high-quality profile is registered, and recorder() builds
 * RecordVideoActivity from a given intent, waits for its preview and fires the surface callbacks
 * so the recording controls appear. The tests reach the recorder through the how-to screen from My
 * videos and from applying, and check that a result path ending in .MP4 is handed to the upload
 * screen. Others stop a recording at the time limit, end one when the activity is left, and switch
 * to a back camera.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.fragment.ProfileMyVideosFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.ProfileMyVideosFragment;
import com.zalmerix.bigcentral.fragment.VideoHowtoFragment;

public class RecordVideoActivityTest extends AppTest {

	@Before
	public void camera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = 270;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, info);
		// This profile gives camera 0 a 640 by 480 video; the back-camera test adds a 1280 by 720
		// one for camera 1.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
	}

	/**
	 * Set by recorder() so a test can drive the built activity's lifecycle, as with
	 * pause().stop().
	 */
	private ActivityController<RecordVideoActivity> controller;

	/** Starts the recorder from the intent the app started, waiting for the camera and recorder. */
	private RecordVideoActivity recorder(Intent started) {
		assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(RecordVideoActivity.class, started).setup();
		RecordVideoActivity recorder = controller.get();
		ViewGroup layout = (ViewGroup) recorder.findViewById(R.id.recordvideo_activity);
		// The preview SurfaceView is polled for as the layout's second child, since it may be
		// added after setup returns.
		assertTrue(AppRun.waitFor(() -> layout.getChildAt(1) instanceof SurfaceView));
		// the device creates the preview's surface
		SurfaceView preview = (SurfaceView) layout.getChildAt(1);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric never creates the surface itself, so each registered callback is told it was
		// created and then changed to a 480 by 640 portrait size, after which the controls must
		// show.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.recordvideo_controls).getVisibility());
		return recorder;
	}

	/** Lets the recorder's timer thread post its next tick, then runs it. */
	private static void tick() throws InterruptedException {
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordsFromMyVideosAfterTheHowtoAndOpensTheUpload() throws Exception {
		signIn();
		ContentActivity content = content(new ProfileMyVideosFragment(), ProfileMyVideosFragment.TAG);
		content.getActionBarFragment().getButtonAction().performClick();
		// The first press of the record action opens the how-to fragment rather than the recorder.
		assertNotNull(content.getSupportFragmentManager().findFragmentByTag(VideoHowtoFragment.TAG));
		content.findViewById(R.id.video_howto_button_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Continuing removes the how-to and starts the recorder for result.
		assertNull(content.getSupportFragmentManager().findFragmentByTag(VideoHowtoFragment.TAG));
		Intent started = shadowOf(content).getNextStartedActivityForResult().intent;

		RecordVideoActivity recorder = recorder(started);
		recorder.findViewById(R.id.recordvideo_button_record).performClick();
		// The second press stops the recording, and the activity finishes with the file path.
		recorder.findViewById(R.id.recordvideo_button_record).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		String path = shadowOf(recorder).getResultIntent().getStringExtra("ExtraVideo");
		assertTrue(path.endsWith(".MP4"));
		// The path goes back to ContentActivity, which must open MyVideoActivity with that same
		// path.
		shadowOf(content).receiveResult(started, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
		Intent upload = shadowOf(content).getNextStartedActivity();
		assertEquals(MyVideoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(path, upload.getStringExtra(MyVideoActivity.EXTRA_VIDEO));
	}

	@Test
	@Config(instrumentedPackages = "com.zalmerix.bigcentral.activity.RecordVideoActivity") // its clock runs with the looper's
	public void stopsAtTheTimeLimitAndTheHowtoCanBeSwitchedOff() throws Exception {
		signIn();
		ContentActivity content = content(new ProfileMyVideosFragment(), ProfileMyVideosFragment.TAG);
		content.getActionBarFragment().getButtonAction().performClick();
		((CheckBox) content.findViewById(R.id.video_howto_remindme)).setChecked(true);
		content.findViewById(R.id.video_howto_button_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecordVideoActivity recorder = recorder(shadowOf(content).getNextStartedActivityForResult().intent);

		// with the reminder off, the record button goes straight to the recorder
		content.getActionBarFragment().getButtonAction().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(content.getSupportFragmentManager().findFragmentByTag(VideoHowtoFragment.TAG));
		assertNotNull(shadowOf(content).getNextStartedActivityForResult());

		recorder.findViewById(R.id.recordvideo_button_record).performClick();
		// After 59 s of looper time and a tick the recording is still running, and after 2 s more
		// it has stopped, so the limit falls after 59 s and no later than 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		tick();
		assertTrue(!recorder.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tick();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
	}

	@Test
	public void recordsFromApplyAndListsTheNewVideo() throws Exception {
		String token = signIn();
		// The entity is passed as a JSON string fetched from the server.
		Intent intent = new Intent(app(), ApplyActivity.class).putExtra("entity", get(API + "/entity/1").toString());
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
		apply.getActionBarFragment().getButtonAction().performClick();
		apply.findViewById(R.id.video_howto_button_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent record = shadowOf(apply).getNextStartedActivityForResult().intent;

		// The recorder is not run; its result is delivered directly with a path, and the apply
		// screen must start the upload with that path.
		shadowOf(apply).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("ExtraVideo", "/sdcard/v.MP4"));
		Intent upload = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals("/sdcard/v.MP4", upload.getStringExtra(MyVideoActivity.EXTRA_VIDEO));
		// The video helper is called with the token and a title before the upload result is
		// delivered, and the apply screen's list is then expected to hold one row.
		video(token, "Nouvelle");
		shadowOf(apply).receiveResult(upload, Activity.RESULT_OK, null);
		assertTrue(AppRun.waitFor(() -> ((android.widget.ListView) apply.findViewById(R.id.apply_videos_list)).getCount() == 1));
	}

	@Test
	public void leavingWhileRecordingEndsTheRecordingAndHandsItBack() throws Exception {
		RecordVideoActivity recorder = recorder(new Intent(app(), RecordVideoActivity.class));
		recorder.findViewById(R.id.recordvideo_button_record).performClick();
		// Pausing and stopping mid-recording must still finish with RESULT_OK and a path, so the
		// take is handed back.
		controller.pause().stop();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertTrue(shadowOf(recorder).getResultIntent().getStringExtra("ExtraVideo").endsWith(".MP4"));
	}

	@Test
	public void switchingToTheBackCameraReleasesTheOldRecorderAndRecordsWithTheBackProfile() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, back);
		ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 6000000, 30, 1280, 720, 3, 96000, 44100, 1));
		RecordVideoActivity recorder = recorder(new Intent(app(), RecordVideoActivity.class));
		// The private recorder field is read by reflection to compare the instances before and
		// after the switch.
		MediaRecorder front = ReflectionHelpers.getField(recorder, "mMediaRecorder");

		recorder.findViewById(R.id.recordvideo_button_rotate).performClick();
		// Polled until camera 1 has been opened and a recorder is back in the field, since the
		// switch may complete after the click returns.
		assertTrue(AppRun.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1
				&& ReflectionHelpers.getField(recorder, "mMediaRecorder") != null));
		// The front recorder must be released, and its replacement takes the back profile's 1280
		// width.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(front).getState());
		MediaRecorder rear = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		assertEquals(1280, shadowOf(rear).getVideoWidth());
	}
}
