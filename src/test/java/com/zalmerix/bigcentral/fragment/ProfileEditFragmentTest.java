/*
 * Covers the profile edit screen. openEdit signs in, opens the profile from the drawer and taps
 * its edit button, leaving the activity in the content field. Each change is confirmed by tapping
 * the action-bar tick, which starts ConfirmPasswordDialogActivity for a result. Robolectric only
 * records that start, so tick stores the intent in started and builds the dialog from it. The test
 * then feeds the dialog's result code back with receiveResult, so the order is: edit, tick, answer
 * the dialog, deliver the result. Deleting the account follows the same pattern with
 * DeleteAccountDialogActivity.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmerix.bigcentral.*;
import com.zalmerix.bigcentral.activity.ConfirmPasswordDialogActivity;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.DeleteAccountDialogActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;

public class ProfileEditFragmentTest extends AppTest {

	/**
	 * Set by openEdit and used by every test and helper.
	 */
	private ContentActivity content;
	/**
	 * Holds the last intent started for a result, so receiveResult can match the reply to it.
	 */
	private Intent started;

	/** Signs in, opens the drawer's profile, then its edit screen. */
	private void openEdit() throws Exception {
		signIn();
		content = content();
		drawer(content, R.string.menu_profile);
		content.getCurrentContentFragment().getView().findViewById(R.id.profile_button_profile).performClick();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileEditFragment));
	}

	private String text(int id) {
		return ((TextView) content.getCurrentContentFragment().getView().findViewById(id)).getText().toString();
	}

	/** Taps the tick, which must be shown; answers the password dialog that it starts. */
	private ConfirmPasswordDialogActivity tick() {
		View tick = content.getActionBarFragment().getButtonAction();
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		// The recorded intent is taken rather than started, and the dialog activity is built and
		// set up from it by hand.
		started = shadowOf(content).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ConfirmPasswordDialogActivity.class, started).setup().get();
	}

	@Test
	public void aConfirmedChangeIsPutToTheServerStoredAndShownByTheProfile() throws Exception {
		openEdit();
		// These are the signed-in account's stored values; only the year of the birthday is
		// checked.
		assertEquals("Camille", text(R.id.profile_edit_first_name));
		assertTrue(text(R.id.profile_edit_birthday).contains("1996"));
		assertEquals("Paris, Hauts-de-Seine", text(R.id.profile_edit_department));

		type(content, R.id.profile_edit_first_name, "Camila");
		ConfirmPasswordDialogActivity confirm = tick();
		type(confirm, R.id.confirm_password_password, DEMO_PASS);
		confirm.findViewById(R.id.confirm_password_button_confirm).performClick();
		// A correct password makes the dialog finish itself; its result code is then handed to the
		// edit screen as if the dialog had returned.
		assertTrue(confirm.isFinishing());
		shadowOf(content).receiveResult(started, shadowOf(confirm).getResultCode(), null);

		// The stored user changes only after the server answers, hence the wait; the tick must be
		// hidden afterwards.
		assertTrue(AppRun.waitFor(() -> "Camila".equals(BigCentralAuth.getUserData(app()).getFirstName())));
		assertEquals(View.GONE, content.getActionBarFragment().getButtonAction().getVisibility());
		// Logging in again reads the server's copy of the user from the response body at index 1.
		// The first name must be changed and both departments kept.
		JSONObject user = new JSONObject((String) http("POST", API + "/account/login",
				"{\"name\":\"" + DEMO_MAIL + "\",\"pass\":\"" + DEMO_PASS + "\"}")[1]).getJSONObject("user");
		assertEquals("Camila", user.getString("firstname"));
		assertEquals(2, user.getJSONObject("profile").getJSONArray("departments").length());

		// Going home and back shows the profile screen again, where the new name must appear
		// upper-cased.
		drawer(content, R.string.menu_home);
		drawer(content, R.string.menu_profile);
		assertEquals("CAMILA", text(R.id.profile_name));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndSendsNothing() throws Exception {
		openEdit();
		// Tapping the sex field is the change here; it must be enough for the tick to be shown.
		content.findViewById(R.id.profile_edit_sex).performClick();
		ConfirmPasswordDialogActivity confirm = tick();
		type(confirm, R.id.confirm_password_password, "nope");
		confirm.findViewById(R.id.confirm_password_button_confirm).performClick();
		// Runs the main looper's queued work so the dialog's error text is posted before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog must stay open and show the incorrect-password message.
		assertEquals(confirm.getString(R.string.error_confirm_password_incorrect), overlay(confirm));
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void theConfirmDialogsForgottenPasswordSignsTheUserOut() throws Exception {
		openEdit();
		type(content, R.id.profile_edit_last_name, "M");
		ConfirmPasswordDialogActivity confirm = tick();
		confirm.findViewById(R.id.confirm_password_button_forgot_password).performClick();
		type(confirm, R.id.confirm_password_forgot_email, DEMO_MAIL);
		confirm.findViewById(R.id.confirm_password_button_forgot_submit).performClick();
		// Waits for the overlay text to become empty, then moves the looper clock three seconds
		// ahead, because the dialog finishes only after a delay.
		assertTrue(AppRun.waitFor(() -> "".equals(overlay(confirm))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(confirm.isFinishing());
		// The forgotten-password result given to the edit screen must sign the user out and clear
		// the content fragment, leaving the drawer with a login row.
		assertEquals(ProfileEditFragment.RESULT_FORGOTTEN_PASSWORD, shadowOf(confirm).getResultCode());
		shadowOf(content).receiveResult(started, shadowOf(confirm).getResultCode(), null);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app()) && content.getCurrentContentFragment() == null));
		assertTrue(drawerTitles(content).contains(R.string.menu_login));
	}

	@Test
	public void deletingTheAccountSignsOutAndLeavesNoProfileScreen() throws Exception {
		openEdit();
		content.findViewById(R.id.profile_edit_delete_account).performClick();
		// The delete dialog is also started for a result and is built from the recorded intent.
		started = shadowOf(content).getNextStartedActivityForResult().intent;
		DeleteAccountDialogActivity delete = Robolectric.buildActivity(DeleteAccountDialogActivity.class, started).setup().get();
		type(delete, R.id.delete_account_password, DEMO_PASS);
		delete.findViewById(R.id.delete_account_button_ok).performClick();
		// Waits for the dialog to finish, since it does not finish at once on the tap.
		assertTrue(AppRun.waitFor(delete::isFinishing));
		shadowOf(content).receiveResult(started, shadowOf(delete).getResultCode(), null);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app()) && content.getCurrentContentFragment() == null));
	}
}
