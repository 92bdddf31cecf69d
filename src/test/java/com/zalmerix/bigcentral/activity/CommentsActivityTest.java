package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.fragment.EntityFragment;
import com.zalmerix.bigcentral.models.Comment;

public class CommentsActivityTest extends AppTest {

	@Test
	public void commentsListPostAndRaiseTheEntitysCount() throws Exception {
		signIn();
		Intent widget = new Intent(app(), ContentActivity.class).putExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, 1L);
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, widget).setup().get();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof EntityFragment
				&& content.findViewById(R.id.entity_comments) != null
				&& content.findViewById(R.id.entity_progress).getVisibility() == View.GONE));
		TextView count = content.findViewById(R.id.entity_comments);
		assertEquals("1 comments", count.getText().toString());

		count.performClick();
		ShadowActivity.IntentForResult started = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(CommentsActivity.class.getName(), started.intent.getComponent().getClassName());
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, started.intent).setup().get();
		ListView list = comments.findViewById(R.id.comments_list);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 1));
		assertEquals("Est-ce que le poste est ouvert le week-end ?", ((Comment) list.getItemAtPosition(0)).getComment());
		list.measure(0, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row).contains("Camille"));

		TextView field = comments.findViewById(R.id.comments_add_comment);
		for (String text : new String[] { "Premier", "Second" }) {
			field.setText(text);
			comments.findViewById(R.id.comments_add_button).performClick();
			int expected = text.equals("Premier") ? 2 : 3;
			assertTrue(AppRun.waitFor(() -> list.getCount() == expected
					&& comments.getSupportFragmentManager().findFragmentByTag(DialogOverlay.class.getSimpleName()).isHidden()));
		}
		JSONArray stored = get(API + "/entity/1/comments").getJSONArray("items");
		assertEquals(3, stored.length());
		assertEquals(3, get(API + "/entity/1").getInt("comment_count"));
		assertEquals("", field.getText().toString());

		comments.finish();
		shadowOf(content).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
		assertEquals("3 comments", count.getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSentAndItsHintTakesTheErrorColour() throws Exception {
		signIn();
		Intent intent = new Intent(app(), CommentsActivity.class).putExtra(CommentsActivity.EXTRA_ID, 1L);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		TextView field = comments.findViewById(R.id.comments_add_comment);
		comments.findViewById(R.id.comments_add_button).performClick();
		AppRun.waitFor(() -> false);
		assertEquals(comments.getResources().getColor(R.color.hint_error), field.getCurrentHintTextColor());
		assertEquals(1, get(API + "/entity/1/comments").getJSONArray("items").length());
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				all.append(text(((android.view.ViewGroup) view).getChildAt(i))).append('|');
			}
		}
		return all.toString();
	}
}
