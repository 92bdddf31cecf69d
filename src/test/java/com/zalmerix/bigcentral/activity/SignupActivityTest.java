/*
 * Drives the sign-up screen under Robolectric as a three-stage view flipper. device() installs a
 * contacts provider whose owner profile may prefill fields, tick() presses the action bar button
 * and drains the main looper to move on, and stage() reads which page the flipper shows. The first
 * test goes from the sign-in dialog through every stage, the date picker and the department
 * chooser, then logs in over HTTP to check the stored profile. The second checks that each stage
 * holds on bad input and colours the fields at fault.
 */
package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.overlay;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.widget.*;

import com.zalmerix.bigcentral.*;

public class SignupActivityTest extends AppTest {

	/** The device's contacts provider: its owner profile has one row, or none. */
	public static class OwnerProfile extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; device() sets it before
		 * registering, and query() reads it on every call.
		 */
		static boolean filled;
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Ignores the URI, projection, selection and sort order, so every contacts query gets the
		 * same cursor: one row when filled is set, otherwise none.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "data2", "data3", "data1" }); // given, family name, mail
			if (filled) c.addRow(new Object[] { "Lea", "Durand", "lea@bigcentral.test" });
			return c;
		}
	}

	/**
	 * The flag is set before the provider is registered under the contacts authority, so the
	 * activity sees the chosen profile as soon as it queries.
	 */
	private static void device(boolean owner) {
		OwnerProfile.filled = owner;
		Robolectric.setupContentProvider(OwnerProfile.class, ContactsContract.AUTHORITY);
	}

	private static void tick(SignupActivity a) {
		a.getActionBarFragment().getButtonAction().performClick();
		// Idling runs the work the click posted, so the next assertion sees the new stage or the
		// marked fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int stage(SignupActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.signup_flipper)).getDisplayedChild();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signUpInThreeStagesCreatesTheAccountAndClosesBothDialogs() throws Exception {
		device(true);
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		signin.findViewById(R.id.signin_button_register).performClick();
		// Sign-up is built from the intent that sign-in started for a result, so its result can be
		// handed back to sign-in at the end.
		Intent signupIntent = shadowOf(signin).getNextStartedActivityForResult().intent;
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();

		assertEquals("lea@bigcentral.test", text(signup, R.id.signup_email));
		type(signup, R.id.signup_password, "secret1");
		type(signup, R.id.signup_verify_password, "secret1");
		tick(signup);
		assertEquals("Lea", text(signup, R.id.signup_first_name));
		// One click on the sex field must leave the value that the server later stores as F.
		signup.findViewById(R.id.signup_sex).performClick();
		tick(signup);

		signup.findViewById(R.id.signup_birthday).performClick();
		// The picker is a dialog fragment; idling lets its transaction commit before it is looked
		// up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) signup.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// The month argument is zero-based, so 2 arrives at the server as month 03.
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		signup.findViewById(R.id.signup_department).performClick();
		Intent pick = shadowOf(signup).getNextStartedActivityForResult().intent;
		DepartmentFilterActivity departments = Robolectric.buildActivity(DepartmentFilterActivity.class, pick).setup().get();
		ListView list = (ListView) departments.findViewById(R.id.department_options);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0));
		list.performItemClick(null, 0, 0);
		departments.getActionBarFragment().getButtonAction().performClick();
		// Results are not routed between activities that Robolectric builds separately, so the
		// chooser's result code and intent are handed to sign-up by hand; the first row is the
		// department numbered 01.
		shadowOf(signup).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
		assertEquals("Ain", text(signup, R.id.signup_department));

		tick(signup);
		assertTrue(AppRun.waitFor(() -> signup.getString(R.string.reg_register_success).equals(overlay(signup))));
		// Two seconds of looper time let the delayed close after the success message run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(signup.isFinishing());
		// Handing sign-up's result code to sign-in, with no data, is what makes sign-in finish
		// too.
		shadowOf(signin).receiveResult(signupIntent, shadowOf(signup).getResultCode(), null);
		assertTrue(signin.isFinishing());

		// Logging in with the new credentials proves the account exists; http() yields the status
		// code first and the body text second.
		Object[] login = http("POST", API + "/account/login", "{\"name\":\"lea@bigcentral.test\",\"pass\":\"secret1\"}");
		assertEquals(200, login[0]);
		JSONObject user = new JSONObject((String) login[1]).getJSONObject("user");
		JSONObject profile = user.getJSONObject("profile");
		assertEquals("1990-03-07T00:00:00", profile.getString("dob"));
		assertEquals("F", profile.getString("gender"));
		assertEquals("01", profile.getJSONArray("departments").getJSONObject(0).getString("no"));
	}

	@Test
	public void eachStageStopsOnABadFieldAndMarksIt() throws Exception {
		device(false);
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// Two colours mark errors: pink on the text of a field with a bad value, hint_error on the
		// verify field's text and on an empty field's hint.
		int hintError = app().getColor(R.color.hint_error), error = app().getColor(R.color.pink);
		type(signup, R.id.signup_email, "not-a-mail");
		type(signup, R.id.signup_password, "secret1");
		type(signup, R.id.signup_verify_password, "secret2");
		tick(signup);
		// A bad email and unequal passwords keep the flipper on its first page.
		assertEquals(0, stage(signup));
		assertEquals(error, ((TextView) signup.findViewById(R.id.signup_email)).getCurrentTextColor());
		assertEquals(hintError, ((TextView) signup.findViewById(R.id.signup_verify_password)).getCurrentTextColor());

		type(signup, R.id.signup_email, "x@bigcentral.test");
		type(signup, R.id.signup_verify_password, "secret1");
		tick(signup);
		assertEquals(1, stage(signup));

		type(signup, R.id.signup_first_name, "Max");
		tick(signup);
		// A first name alone is not enough: the empty last name holds the stage and is marked
		// through its hint colour.
		assertEquals(1, stage(signup));
		assertEquals(hintError, ((TextView) signup.findViewById(R.id.signup_last_name)).getCurrentHintTextColor());
		type(signup, R.id.signup_last_name, "Roy");
		tick(signup);
		assertEquals(2, stage(signup));

		// Pressing on with neither birthday nor department set marks both and shows no overlay
		// message.
		tick(signup);
		assertEquals(error, ((TextView) signup.findViewById(R.id.signup_birthday)).getCurrentTextColor());
		assertEquals(error, ((TextView) signup.findViewById(R.id.signup_department)).getCurrentTextColor());
		assertNull(overlay(signup));
	}
}
