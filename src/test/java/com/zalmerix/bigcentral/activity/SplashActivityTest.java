/*
 * Checks where the splash screen leads. launch() builds it, runs five seconds of main-looper time,
 * asserts it finished and returns the intent it started. A first visit goes to the introduction, a
 * launch after a different stored day goes to the content after the splash, a launch on an already
 * stamped day finishes during create, and a stop halts the countdown until the screen is resumed.
 */
package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Five seconds of looper time are enough for the delayed move to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void forwardsToTheIntroductionOnAFirstVisitThenToContent() {
		assertEquals(IntroductionActivity.class.getName(), launch().getComponent().getClassName());

		// a later launch on another day shows the splash again, then the content
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("PrefSplashShown", today == 1 ? 2 : 1).commit();
		assertEquals(ContentActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void aLaunchOnAStampedDayGoesStraightToContent() {
		launch();
		// Only created, not resumed: finishing already here shows the choice is made in create
		// once the first launch has stamped today.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertTrue(splash.isFinishing());
		assertEquals(ContentActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheSplashAndComingBackStillMovesOn() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		splash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds pass while stopped without the screen finishing; after the restart another
		// five seconds move it on.
		assertFalse(splash.get().isFinishing());
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.get().isFinishing());
		assertEquals(IntroductionActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
