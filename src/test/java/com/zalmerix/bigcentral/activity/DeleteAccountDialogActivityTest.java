/*
 * Checks DeleteAccountDialogActivity with the local server: deleting from the profile edit screen
 * removes the account and signs the app out, an empty password is marked without a request, and a
 * wrong one shows the server's message and keeps the account.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalmerix.bigcentral.*;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.fragment.ProfileEditFragment;

public class DeleteAccountDialogActivityTest extends AppTest {

	/**
	 * Login body for the demo user, used to ask the server whether the account still exists.
	 */
	private static final String LOGIN = "{\"name\":\"" + DEMO_MAIL + "\",\"pass\":\"" + DEMO_PASS + "\"}";

	@Test
	public void deletingFromTheEditScreenDeletesTheAccountAndSignsOut() throws Exception {
		signIn();
		ContentActivity content = content();
		drawer(content, R.string.menu_profile);
		content.getCurrentContentFragment().getView().findViewById(R.id.profile_button_profile).performClick();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileEditFragment));
		content.findViewById(R.id.profile_edit_delete_account).performClick();
		Intent started = shadowOf(content).getNextStartedActivityForResult().intent;
		DeleteAccountDialogActivity delete = Robolectric.buildActivity(DeleteAccountDialogActivity.class, started).setup().get();

		type(delete, R.id.delete_account_password, DEMO_PASS);
		delete.findViewById(R.id.delete_account_button_ok).performClick();
		assertTrue(AppRun.waitFor(delete::isFinishing));
		// A 404 on login shows the server no longer knows the account.
		assertEquals(404, http("POST", API + "/account/login", LOGIN)[0]);
		// The result is delivered by hand; the sign-out is then awaited, after which the drawer
		// offers sign-up again.
		shadowOf(content).receiveResult(started, shadowOf(delete).getResultCode(), null);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app())));
		assertTrue(drawerTitles(content).contains(R.string.menu_signup));
	}

	@Test
	public void anEmptyPasswordIsMarkedAndAWrongOneShowsTheServersError() throws Exception {
		signIn();
		// Built without an intent, straight from the signed-in state.
		DeleteAccountDialogActivity delete = Robolectric.buildActivity(DeleteAccountDialogActivity.class).setup().get();
		EditText pass = (EditText) delete.findViewById(R.id.delete_account_password);
		delete.findViewById(R.id.delete_account_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(delete.getResources().getColor(R.color.hint_error), pass.getCurrentHintTextColor());
		// No overlay means nothing was sent for the empty password.
		assertNull(overlay(delete));

		pass.setText("nope");
		delete.findViewById(R.id.delete_account_button_ok).performClick();
		assertTrue(AppRun.waitFor(() -> "wrong password".equals(overlay(delete))));
		// Login still succeeds, so the wrong password deleted nothing.
		assertEquals(200, http("POST", API + "/account/login", LOGIN)[0]);
	}
}
