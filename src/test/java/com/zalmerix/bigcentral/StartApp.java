/*
 * Runs the app's start from SplashActivity against a local BackendServer, building each activity
 * that the previous one started, waiting on the dashboard where needed, saving a PNG of every
 * screen and printing the last one.
 */
package com.zalmerix.bigcentral;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.IntroductionActivity;
import com.zalmerix.bigcentral.activity.SplashActivity;
import com.zalmerix.bigcentral.fragment.DashboardFragment;

import standin.backend.BackendServer;

/**
 * The start: launches the app from SplashActivity as Android would, with the backend stand-in
 * running, follows the activities that it starts, saves a PNG of each screen under target/start/
 * and prints which activity is on screen. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(8080);
		try {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			show(activity, "1-splash");
			// Advances the main looper by five seconds so work the splash posted with a delay can
			// run and start the next activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			int step = 2;
			Intent next;
			// Only the intent started by the most recent activity is followed, so the walk ends on
			// the first screen that starts nothing.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				if (activity instanceof ContentActivity) {
					final ContentActivity content = (ContentActivity) activity;
					// The waitFor results are not checked: after twenty seconds the screen is
					// captured as it stands.
					AppRun.waitFor(() -> content.getSupportFragmentManager()
							.findFragmentByTag(DashboardFragment.TAG) != null);
					AppRun.waitFor(() -> content.findViewById(R.id.dashboard_progress) != null
							&& content.findViewById(R.id.dashboard_progress).getVisibility() != android.view.View.VISIBLE);
				}
				show(activity, step++ + "-" + activity.getClass().getSimpleName());
				if (activity instanceof IntroductionActivity) {
					// Skipping the introduction starts the next activity, which the following loop
					// pass picks up.
					activity.findViewById(R.id.introduction_button_skip).performClick();
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			System.out.println("On screen: " + activity.getClass().getName());
		} finally {
			// Stopping in finally frees port 8080 even when a step throws.
			server.stop();
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println(activity.getClass().getSimpleName() + " -> " + AppRun.screenshot(activity, name));
	}
}
