package com.zalmerix.bigcentral.activity;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.overlay;
import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;

public class SignupActivityTest extends AppTest {

	/** The device owner's profile, as the contacts provider of a device would answer it. */
	public static class OwnerProfile extends ContentProvider {
		static boolean filled;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {
					ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					ContactsContract.CommonDataKinds.Email.ADDRESS });
			if (filled) c.addRow(new Object[] { "Lea", "Durand", "lea@bigcentral.test" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A device with an owner profile (one row) or without (none). */
	private static void device(boolean owner) {
		OwnerProfile.filled = owner;
		Robolectric.setupContentProvider(OwnerProfile.class, ContactsContract.AUTHORITY);
	}

	private static void tick(SignupActivity a) {
		a.getActionBarFragment().getButtonAction().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int stage(SignupActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.signup_flipper)).getDisplayedChild();
	}

	@Test
	public void signUpInThreeStagesCreatesTheAccountAndClosesBothDialogs() throws Exception {
		device(true);
		shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number("0611223344");
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		signin.findViewById(R.id.signin_button_register).performClick();
		Intent signupIntent = shadowOf(signin).getNextStartedActivityForResult().intent;
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();

		// stage 1, prefilled from the owner's profile
		assertEquals("lea@bigcentral.test", ((EditText) signup.findViewById(R.id.signup_email)).getText().toString());
		type(signup, R.id.signup_password, "secret1");
		type(signup, R.id.signup_verify_password, "secret1");
		tick(signup);
		assertEquals(1, stage(signup));
		// stage 2
		assertEquals("Lea", ((EditText) signup.findViewById(R.id.signup_first_name)).getText().toString());
		assertEquals("0611223344", ((EditText) signup.findViewById(R.id.signup_phone)).getText().toString());
		signup.findViewById(R.id.signup_sex).performClick();
		tick(signup);
		assertEquals(2, stage(signup));
		// stage 3: birthday through the date picker
		signup.findViewById(R.id.signup_birthday).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) signup.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// departments through the picker
		signup.findViewById(R.id.signup_department).performClick();
		Intent pick = shadowOf(signup).getNextStartedActivityForResult().intent;
		DepartmentFilterActivity departments = Robolectric.buildActivity(DepartmentFilterActivity.class, pick).setup().get();
		ListView list = (ListView) departments.findViewById(R.id.department_options);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0));
		list.performItemClick(null, 0, 0);
		departments.getActionBarFragment().getButtonAction().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(departments).getResultCode());
		shadowOf(signup).receiveResult(pick, Activity.RESULT_OK, shadowOf(departments).getResultIntent());
		assertEquals("Ain", ((Button) signup.findViewById(R.id.signup_department)).getText().toString());

		tick(signup);
		assertTrue(AppRun.waitFor(() -> signup.getString(R.string.reg_register_success).equals(overlay(signup))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(signup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		shadowOf(signin).receiveResult(signupIntent, Activity.RESULT_OK, null);
		assertTrue(signin.isFinishing());

		Object[] login = http("POST", API + "/account/login", "{\"name\":\"lea@bigcentral.test\",\"pass\":\"secret1\"}");
		assertEquals(200, login[0]);
		JSONObject user = new JSONObject((String) login[1]).getJSONObject("user");
		assertEquals("Durand", user.getString("lastname"));
		JSONObject profile = user.getJSONObject("profile");
		assertEquals("1990-03-07T00:00:00", profile.getString("dob"));
		assertEquals("F", profile.getString("gender"));
		assertEquals("0611223344", profile.getString("phone"));
		assertEquals("01", profile.getJSONArray("departments").getJSONObject(0).getString("no"));
	}

	@Test
	public void eachStageStopsOnABadFieldAndMarksIt() throws Exception {
		device(false);
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		int hintError = signup.getResources().getColor(R.color.hint_error);
		int error = signup.getResources().getColor(R.color.pink);
		EditText verify = (EditText) signup.findViewById(R.id.signup_verify_password);
		type(signup, R.id.signup_email, "not-a-mail");
		type(signup, R.id.signup_password, "secret1");
		type(signup, R.id.signup_verify_password, "secret2");
		tick(signup);
		assertEquals(0, stage(signup));
		assertEquals(error, ((EditText) signup.findViewById(R.id.signup_email)).getCurrentTextColor());
		assertEquals(hintError, verify.getCurrentTextColor());

		type(signup, R.id.signup_email, "x@bigcentral.test");
		type(signup, R.id.signup_verify_password, "secret1");
		tick(signup);
		assertEquals(1, stage(signup));
		assertNotEquals(hintError, verify.getCurrentTextColor());

		type(signup, R.id.signup_first_name, "Max");
		type(signup, R.id.signup_last_name, "");
		tick(signup);
		assertEquals(1, stage(signup));
		assertEquals(hintError, ((EditText) signup.findViewById(R.id.signup_last_name)).getCurrentHintTextColor());
		type(signup, R.id.signup_last_name, "Roy");
		tick(signup);
		assertEquals(2, stage(signup));

		// no birthday, no department: nothing is sent
		tick(signup);
		assertEquals(error, ((Button) signup.findViewById(R.id.signup_birthday)).getCurrentTextColor());
		assertEquals(error, ((Button) signup.findViewById(R.id.signup_department)).getCurrentTextColor());
		assertEquals(null, overlay(signup));
		assertFalse(signup.isFinishing());
		assertEquals(404, http("POST", API + "/account/forgot-password", "{\"mail\":\"x@bigcentral.test\"}")[0]);
	}

	@Test
	public void withoutAnOwnerProfileTheMailComesFromTheOnlyGoogleAccount() {
		device(false);
		shadowOf(AccountManager.get(app())).addAccount(new Account("only@gmail.test", "com.google"));
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		assertEquals("only@gmail.test", ((EditText) signup.findViewById(R.id.signup_email)).getText().toString());
	}
}
