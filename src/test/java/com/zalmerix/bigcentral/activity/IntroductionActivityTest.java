/*
 * Checks the introduction screen: its text with pink highlights, its video, and its two exits, the
 * skip button and the end of playback, both of which finish it and start ContentActivity. A last
 * test recreates the activity and counts the players in the video container.
 */
package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;

public class IntroductionActivityTest extends AppTest {

	/**
	 * Shared check for both exits: the activity is finishing and the next started activity is
	 * ContentActivity.
	 */
	private void assertOpensContent(IntroductionActivity intro) {
		assertTrue(intro.isFinishing());
		assertEquals(ContentActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheTextPlaysTheIntroAndSkipOpensContent() {
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();

		Spanned text = (Spanned) ((TextView) intro.findViewById(R.id.introduction_text)).getText();
		assertEquals("Find a job with video - interview from home", text.toString());
		StringBuilder pink = new StringBuilder();
		// Each coloured span must be pink, and their texts are joined with a trailing bar, so two
		// spans read "video|interview|".
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			assertEquals(intro.getResources().getColor(R.color.pink), span.getForegroundColor());
			pink.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
		}
		assertEquals("video|interview|", pink.toString());

		VideoView video = (VideoView) intro.findViewById(R.id.video_player_video);
		assertTrue(shadowOf(video).getVideoURIString().endsWith(".mp4?auth=YOUR_AUTH_TOKEN"));
		// The activity itself is the completion listener, which the next test calls directly.
		assertEquals(intro, shadowOf(video).getOnCompletionListener());

		intro.findViewById(R.id.introduction_button_skip).performClick();
		assertOpensContent(intro);
	}

	@Test
	public void theEndOfTheVideoOpensContent() {
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		VideoView video = (VideoView) intro.findViewById(R.id.video_player_video);
		// Invokes the listener as playback would at its end, with null passed as the player
		// argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertOpensContent(intro);
	}

	@Test
	public void aRecreatedIntroductionKeepsOnePlayer() {
		ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// One child after recreation means no second player was added.
		assertEquals(1, ((ViewGroup) intro.get().findViewById(R.id.introduction_video_container)).getChildCount());
	}
}
