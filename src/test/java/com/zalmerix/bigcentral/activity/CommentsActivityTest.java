/*
 * Checks CommentsActivity with the local server: listing the seeded comment, posting new ones and
 * carrying the new count back to the entity screen, refusing an empty comment, showing the error
 * when the server is down, and loading only one next page while the list keeps reporting its end.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.fragment.DashboardFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.EntityFragment;

public class CommentsActivityTest extends AppTest {

	@Test
	public void commentsListPostAndRaiseTheEntitysCount() throws Exception {
		signIn();
		// The widget extra opens entity 1 straight away, above the dashboard.
		Intent widget = new Intent(app(), ContentActivity.class).putExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, 1L);
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, widget).setup().get();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof EntityFragment
				&& content.findViewById(R.id.entity_progress).getVisibility() == View.GONE));
		TextView count = content.findViewById(R.id.entity_comments);
		// The seeded entity starts with one comment; the label is built from the count.
		assertEquals("1 comments", count.getText().toString());

		count.performClick();
		// Tapping the count started CommentsActivity for a result, which is built here from that
		// intent.
		ShadowActivity.IntentForResult started = shadowOf(content).getNextStartedActivityForResult();
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, started.intent).setup().get();
		ListView list = comments.findViewById(R.id.comments_list);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 1));
		// The adapter builds the row directly, so its texts can be read whatever the list has laid
		// out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Camille", text(row, R.id.username));
		assertEquals("Est-ce que le poste est ouvert le week-end ?", text(row, R.id.comment));
		assertTrue(text(row, R.id.timestamp).length() > 0);

		TextView field = comments.findViewById(R.id.comments_add_comment);
		for (int expected = 2; expected <= 3; expected++) {
			field.setText("Commentaire " + expected);
			comments.findViewById(R.id.comments_add_button).performClick();
			// A copy the lambda can capture, since the loop variable changes.
			int rows = expected;
			// Besides the list reaching the expected row count, the DialogOverlay fragment must
			// exist and be hidden again.
			assertTrue(AppRun.waitFor(() -> list.getCount() == rows
					&& comments.getSupportFragmentManager().findFragmentByTag("DialogOverlay").isHidden()));
		}
		// The server holds the seeded comment plus both new ones, and its count agrees.
		assertEquals(3, get(API + "/entity/1/comments").getJSONArray("items").length());
		assertEquals(3, get(API + "/entity/1").getInt("comment_count"));

		// The result is delivered by hand; the count label then reads 3 at once, without waiting.
		shadowOf(content).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals("3 comments", count.getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSentAndItsHintTakesTheErrorColour() throws Exception {
		signIn();
		Intent intent = new Intent(app(), CommentsActivity.class).putExtra(CommentsActivity.EXTRA_ID, 1L);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		comments.findViewById(R.id.comments_add_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No DialogOverlay fragment means no request was started for the empty text.
		assertNull(comments.getSupportFragmentManager().findFragmentByTag("DialogOverlay"));
		assertEquals(comments.getResources().getColor(R.color.hint_error),
				((TextView) comments.findViewById(R.id.comments_add_comment)).getCurrentHintTextColor());
		assertEquals(1, get(API + "/entity/1/comments").getJSONArray("items").length());
	}

	@Test
	public void aLoadWithNoAnswerShowsTheError() throws Exception {
		signIn();
		// Stopping the server before the activity starts makes its first load fail.
		server.stop();
		Intent intent = new Intent(app(), CommentsActivity.class).putExtra(CommentsActivity.EXTRA_ID, 1L);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		TextView error = comments.findViewById(R.id.comments_error);
		assertTrue(AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE));
		assertEquals(comments.getString(R.string.error), error.getText().toString());
	}

	@Test
	public void scrollingNearTheEndLoadsOneNextPageAtATime() throws Exception {
		signIn();
		List<Runnable> started = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(started::add); // background tasks are held, not run
		Intent intent = new Intent(app(), CommentsActivity.class).putExtra(CommentsActivity.EXTRA_ID, 1L);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		ListView list = comments.findViewById(R.id.comments_list);
		for (int i = 0; i < 3; i++) {
			// First visible 0 plus 1 visible equals the total of 1, so each call reports the end.
			comments.onScroll(list, 0, 1, 1);
		}
		// the first page and one next page, however often the list reports its end
		assertEquals(2, started.size());
	}
}
