/*
 * Tests the entity detail screen. openById() starts the content screen with the widget entity id
 * extra, openJson() adds an entity fragment built from JSON onto a launched content screen, and
 * both return the page once shown() sees that fragment with its progress view gone. The tests
 * cover the job fields, video and related list, the view log, applied and coaching variants,
 * bookmarks, sharing and the phone link.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.DashboardFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.models.Entity;

public class EntityFragmentTest extends AppTest {

	/**
	 * Set by openById and openJson and read by shown() and the tests, so each open replaces the
	 * activity the test works with.
	 */
	private ContentActivity activity;

	private View openById(long id) {
		Intent intent = new Intent(app(), ContentActivity.class).putExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, id);
		activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		return shown();
	}

	private View openJson(JSONObject json) {
		activity = DashboardFragmentTest.launch();
		// The fragment is tagged by the entity id from the JSON, 0 when it has none.
		activity.addContentFragment(EntityFragment.newInstance(json), EntityFragment.getTag(json.optLong("id")), true);
		return shown();
	}

	private View shown() {
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment
				&& activity.getCurrentContentFragment().getView().findViewById(R.id.entity_progress).getVisibility() == View.GONE));
		return activity.getCurrentContentFragment().getView();
	}

	@Test
	public void entityByIdShowsItsDetailVideoRelatedItemsAndIsLogged() throws Exception {
		JSONObject job = get(API + "/entity/3");
		View page = openById(3);
		assertEquals(job.getString("title").toUpperCase() + ":", text(page, R.id.entity_title));
		assertEquals("93 - " + job.getString("city"), text(page, R.id.entity_location));
		assertEquals("Salary: " + job.getString("salary"), text(page, R.id.entity_salary));
		assertEquals(job.getString("contract"), text(page, R.id.entity_contract_type));
		assertEquals("Call " + job.getString("phone_no"), text(page, R.id.entity_phone));
		assertTrue(text(page, R.id.entity_description).contains("Vos missions"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.entity_button_apply).getVisibility());
		assertTrue(AppRun.waitFor(() -> page.findViewById(R.id.video_player) != null));

		ListView related = page.findViewById(R.id.entity_related);
		assertTrue(AppRun.waitFor(() -> related.getCount() > 0));
		assertEquals(get(API + "/entity/3/related").getJSONArray("items").length(), related.getCount());
		// the app logged the view: this second one counts 2
		long t = System.currentTimeMillis();
		AppRun.waitFor(() -> System.currentTimeMillis() > t + 1500);
		assertEquals(2, new JSONObject((String) http("POST", API + "/entity/3/log-view?checksum=" + job.getString("checksum"), null)[1]).getInt("views"));
		Entity first = (Entity) related.getItemAtPosition(0);
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertTrue(DashboardFragmentTest.showsEntity(activity, first.getTitle()));
		// An entity opened from the related list shows no related list of its own.
		assertEquals(View.GONE, activity.getCurrentContentFragment().getView().findViewById(R.id.entity_related_container).getVisibility());
	}

	@Test
	public void anAppliedJobShowsAppliedAndACoachingVideoHasNoJobLines() throws Exception {
		// An application with status applied swaps the apply button for the applied label.
		View page = openJson(get(API + "/entity/1").put("application",
				new JSONObject().put("id", 1).put("status", "applied").put("timestamp", "2024-11-02T10:15:00")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.entity_applied).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.entity_button_apply).getVisibility());

		// Entity 5 is a coaching video: apply button, contract type and phone are hidden.
		View coaching = openJson(get(API + "/entity/5"));
		for (int id : new int[] { R.id.entity_button_apply, R.id.entity_contract_type, R.id.entity_phone }) {
			assertEquals(View.GONE, coaching.findViewById(id).getVisibility());
		}
	}

	@Test
	public void bookmarkOpensTheSignInSignedOutAndFlagsAndUnflagsSignedIn() throws Exception {
		openById(1);
		View bookmark = activity.getActionBarFragment().getButtonAction();
		// Signed out, the bookmark button starts the sign-in dialog.
		bookmark.performClick();
		assertEquals(SigninDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		String token = signIn();
		String bookmarks = API + "/entity?parameters[bookmark]=1&services_token=" + token;
		// Two clicks, signed in: the first sets the bookmarked icon and the server lists entity 1
		// as bookmarked, the second restores the plain icon and an empty list. Each waits for the
		// overlay to hide, so the request has ended before the list is read.
		for (int icon : new int[] { R.drawable.actionbar_bookmarked, R.drawable.actionbar_bookmark }) {
			bookmark.performClick();
			assertTrue(AppRun.waitFor(() -> shadowOf(((ImageView) bookmark).getDrawable()).getCreatedFromResId() == icon
					&& activity.getSupportFragmentManager().findFragmentByTag("DialogOverlay").isHidden()));
			assertEquals(icon == R.drawable.actionbar_bookmarked ? "[1]" : "[]",
					Entity.constructFromDocument(get(bookmarks)).stream().map(Entity::getId).toList().toString());
		}
	}

	@Test
	public void shareOffersTheTitleAndUrlAndThePhoneOpensTheDialer() throws Exception {
		JSONObject job = get(API + "/entity/3");
		View page = openById(3);
		page.findViewById(R.id.entity_button_share).performClick();
		// Sharing starts a chooser that wraps a send intent; its text is the fixed phrase, the
		// title and the share URL.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Have a look at this job: " + job.getString("title") + " " + job.getString("share_url"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		page.findViewById(R.id.entity_phone).performClick();
		// The phone line opens the dialer with the number as the URI's scheme-specific part.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(job.getString("phone_no"), dial.getData().getSchemeSpecificPart());
	}
}
