package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.models.Entity;

public class EntityFragmentTest extends AppTest {

	private ContentActivity activity;

	/** Opens the entity as the widget does: ContentActivity with the entity's id. */
	private View openById(long id) {
		Intent intent = new Intent(app(), ContentActivity.class).putExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, id);
		activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		return shown();
	}

	/** Opens the entity from a list item's JSON, as the lists do. */
	private View openJson(JSONObject json) {
		activity = DashboardFragmentTest.launch();
		activity.addContentFragment(EntityFragment.newInstance(json), EntityFragment.getTag(json.optLong("id")), true);
		return shown();
	}

	private View shown() {
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment
				&& activity.getCurrentContentFragment().getView() != null
				&& activity.getCurrentContentFragment().getView().findViewById(R.id.entity_progress).getVisibility() == View.GONE));
		return activity.getCurrentContentFragment().getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private int views(long id, String checksum) throws Exception {
		return new JSONObject((String) http("POST", API + "/entity/" + id + "/log-view?checksum=" + checksum, null)[1]).getInt("views");
	}

	@Test
	public void entityByIdShowsItsDetailRelatedItemsAndIsLogged() throws Exception {
		JSONObject job = get(API + "/entity/3");
		View page = openById(3);
		assertEquals(job.getString("title").toUpperCase() + ":", text(page, R.id.entity_title));
		assertEquals(job.getJSONObject("department").getString("no") + " - " + job.getString("city"), text(page, R.id.entity_location));
		assertEquals("Salary: " + job.getString("salary"), text(page, R.id.entity_salary));
		assertEquals(job.getString("contract"), text(page, R.id.entity_contract_type));
		assertEquals("Call " + job.getString("phone_no"), text(page, R.id.entity_phone));
		assertTrue(text(page, R.id.entity_description).contains("Vos missions"));
		assertEquals(job.optInt("comment_count") + " comments", text(page, R.id.entity_comments));
		assertEquals(View.VISIBLE, page.findViewById(R.id.entity_button_apply).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.entity_applied).getVisibility());
		assertTrue(AppRun.waitFor(() -> !activity.getCurrentContentFragment().getChildFragmentManager().getFragments().isEmpty()));
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment().getChildFragmentManager()
				.getFragments().get(0) instanceof VideoPlayerFragment));
		assertTrue(AppRun.waitFor(() -> { try { return views(3, job.getString("checksum")) >= 2; } catch (Exception e) { return false; } }));

		ListView related = page.findViewById(R.id.entity_related);
		assertTrue(AppRun.waitFor(() -> related.getCount() > 0));
		assertEquals(get(API + "/entity/3/related").getJSONArray("items").length(), related.getCount());
		Entity first = (Entity) related.getItemAtPosition(0);
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() != null
				&& activity.getCurrentContentFragment().getView() != null
				&& (first.getTitle().toUpperCase() + ":").equals(text(activity.getCurrentContentFragment().getView(), R.id.entity_title))));
		// a related item opens without its own related list or Apply
		assertEquals(View.GONE, activity.getCurrentContentFragment().getView().findViewById(R.id.entity_related_container).getVisibility());
	}

	@Test
	public void anAppliedJobShowsAppliedAndACoachingVideoHasNoJobLines() throws Exception {
		JSONObject job = get(API + "/entity/1").put("application",
				new JSONObject().put("id", 1).put("status", "applied").put("timestamp", "2024-11-02T10:15:00"));
		View page = openJson(job);
		assertEquals(View.VISIBLE, page.findViewById(R.id.entity_applied).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.entity_button_apply).getVisibility());

		View coaching = openJson(get(API + "/entity/5"));
		assertEquals(View.GONE, coaching.findViewById(R.id.entity_button_apply).getVisibility());
		assertEquals(View.GONE, coaching.findViewById(R.id.entity_contract_type).getVisibility());
		assertEquals(View.GONE, coaching.findViewById(R.id.entity_phone).getVisibility());
	}

	@Test
	public void bookmarkFlagsAndUnflagsOnTheServer() throws Exception {
		String token = signIn();
		openById(1);
		View bookmark = activity.getActionBarFragment().getButtonAction();
		bookmark.performClick();
		assertTrue(AppRun.waitFor(() -> bookmarks(token) == 1));
		assertTrue(AppRun.waitFor(() -> icon(bookmark) == R.drawable.actionbar_bookmarked));
		Entity shown = Entity.constructFromJSON(get(API + "/entity/1?services_token=" + token));
		assertTrue(shown.isBookmarked());
		assertEquals(1L, get(API + "/entity?parameters[bookmark]=1&services_token=" + token)
				.getJSONArray("items").getJSONObject(0).getLong("id"));

		assertTrue(AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DialogOverlay.class.getSimpleName()).isHidden()));
		bookmark.performClick();
		assertTrue(AppRun.waitFor(() -> bookmarks(token) == 0));
		assertTrue(AppRun.waitFor(() -> icon(bookmark) == R.drawable.actionbar_bookmark));
	}

	private static int icon(View button) {
		return shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId();
	}

	private static int bookmarks(String token) {
		try {
			return get(API + "/entity?parameters[bookmark]=1&services_token=" + token).getJSONArray("items").length();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void signedOutTheBookmarkOpensTheSignIn() {
		openById(1);
		activity.getActionBarFragment().getButtonAction().performClick();
		assertEquals(SigninDialogActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOffersTheTitleAndUrlAndThePhoneOpensTheDialer() throws Exception {
		JSONObject job = get(API + "/entity/3");
		View page = openById(3);
		page.findViewById(R.id.entity_button_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Have a look at this job: " + job.getString("title") + " " + job.getString("share_url"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		page.findViewById(R.id.entity_phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + job.getString("phone_no"), dial.getData().toString().replace("%20", " "));
		assertFalse(page.findViewById(R.id.entity_phone).getVisibility() != View.VISIBLE);
	}
}
