package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.content;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.drawer;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.drawerTitles;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.overlay;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ConfirmPasswordDialogActivity;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;

public class ProfileEditFragmentTest extends AppTest {

	private ContentActivity content;

	/** Signs in, opens the profile from the drawer, then its edit screen. */
	private ProfileEditFragment openEdit() throws Exception {
		signIn();
		content = content();
		drawer(content, R.string.menu_profile);
		AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileFragment);
		content.getCurrentContentFragment().getView().findViewById(R.id.profile_button_profile).performClick();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileEditFragment));
		return (ProfileEditFragment) content.getCurrentContentFragment();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the tick; answers the password dialog it starts. */
	private ConfirmPasswordDialogActivity tick(Intent[] started) {
		View tick = content.getActionBarFragment().getButtonAction();
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		started[0] = shadowOf(content).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmPasswordDialogActivity.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(ConfirmPasswordDialogActivity.class, started[0]).setup().get();
	}

	@Test
	public void aConfirmedChangeIsPutToTheServerStoredAndShownByTheProfile() throws Exception {
		View edit = openEdit().getView();
		assertEquals("Camille", text(edit, R.id.profile_edit_first_name));
		assertEquals(DEMO_MAIL, text(edit, R.id.profile_edit_email));
		assertEquals("0601020304", text(edit, R.id.profile_edit_telephone));
		assertEquals(DEMO_PASS, text(edit, R.id.profile_edit_password));
		assertTrue(text(edit, R.id.profile_edit_birthday).contains("1996"));
		assertEquals("Paris, Hauts-de-Seine", text(edit, R.id.profile_edit_department));

		type(content, R.id.profile_edit_first_name, "Camila");
		Intent[] started = new Intent[1];
		ConfirmPasswordDialogActivity confirm = tick(started);
		type(confirm, R.id.confirm_password_password, DEMO_PASS);
		confirm.findViewById(R.id.confirm_password_button_confirm).performClick();
		assertTrue(confirm.isFinishing());
		shadowOf(content).receiveResult(started[0], shadowOf(confirm).getResultCode(), null);

		assertTrue(AppRun.waitFor(() -> "Camila".equals(BigCentralAuth.getUserData(app()).getFirstName())));
		assertEquals(View.GONE, content.getActionBarFragment().getButtonAction().getVisibility());
		JSONObject user = new JSONObject((String) http("POST", API + "/account/login",
				"{\"name\":\"" + DEMO_MAIL + "\",\"pass\":\"" + DEMO_PASS + "\"}")[1]).getJSONObject("user");
		assertEquals("Camila", user.getString("firstname"));
		assertEquals("1996-04-12T00:00:00", user.getJSONObject("profile").getString("dob"));
		assertEquals(2, user.getJSONObject("profile").getJSONArray("departments").length());

		drawer(content, R.string.menu_home);
		drawer(content, R.string.menu_profile);
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileFragment));
		assertEquals("CAMILA", text(content.getCurrentContentFragment().getView(), R.id.profile_name));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndSendsNothing() throws Exception {
		openEdit();
		((Button) content.findViewById(R.id.profile_edit_sex)).performClick();
		Intent[] started = new Intent[1];
		ConfirmPasswordDialogActivity confirm = tick(started);
		type(confirm, R.id.confirm_password_password, "nope");
		confirm.findViewById(R.id.confirm_password_button_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(confirm.getString(R.string.error_confirm_password_incorrect), overlay(confirm));
		assertEquals("", ((EditText) confirm.findViewById(R.id.confirm_password_password)).getText().toString());
		assertFalse(confirm.isFinishing());
		assertEquals("F", BigCentralAuth.getUserData(app()).getProfile().getGender());
	}

	@Test
	public void theConfirmDialogsForgottenPasswordSignsTheUserOut() throws Exception {
		openEdit();
		type(content, R.id.profile_edit_last_name, "M");
		Intent[] started = new Intent[1];
		ConfirmPasswordDialogActivity confirm = tick(started);
		confirm.findViewById(R.id.confirm_password_button_forgot_password).performClick();
		EditText mail = (EditText) confirm.findViewById(R.id.confirm_password_forgot_email);
		confirm.findViewById(R.id.confirm_password_button_forgot_submit).performClick();
		assertEquals(confirm.getResources().getColor(R.color.hint_error), mail.getCurrentHintTextColor());
		mail.setText("nobody@bigcentral.test");
		confirm.findViewById(R.id.confirm_password_button_forgot_submit).performClick();
		assertTrue(AppRun.waitFor(() -> "unknown mail".equals(overlay(confirm))));
		assertEquals("", mail.getText().toString());

		mail.setText(DEMO_MAIL);
		confirm.findViewById(R.id.confirm_password_button_forgot_submit).performClick();
		assertTrue(AppRun.waitFor(() -> "".equals(overlay(confirm))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(confirm.isFinishing());
		assertEquals(ProfileEditFragment.RESULT_FORGOTTEN_PASSWORD, shadowOf(confirm).getResultCode());
		shadowOf(content).receiveResult(started[0], shadowOf(confirm).getResultCode(), null);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app())));
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() == null));
		assertTrue(drawerTitles(content).contains(R.string.menu_login));
	}
}
