package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.drawer.DrawerMenuItem;
import com.zalmerix.bigcentral.fragment.DashboardFragment;

public class SigninDialogActivityTest extends AppTest {

	// ---- helpers shared by this tests

	public static ActivityController<ContentActivity> contentController;

	/** Opens ContentActivity as the app does, past today's event, on the dashboard. */
	public static ContentActivity content() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("PrefEventDay", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();
		contentController = Robolectric.buildActivity(ContentActivity.class).setup();
		ContentActivity a = contentController.get();
		AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG) != null);
		return a;
	}

	/** The drawer's rows, by title. */
	public static List<Integer> drawerTitles(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.drawer_menu_list);
		List<Integer> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((DrawerMenuItem) list.getAdapter().getItem(i)).getTitleResource());
		}
		return titles;
	}

	/** Taps the drawer row with that title. */
	public static void drawer(Activity a, int title) {
		ListView list = (ListView) a.findViewById(R.id.drawer_menu_list);
		int i = drawerTitles(a).indexOf(title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppRun.waitFor(() -> true);
	}

	/** The overlay's message when it is shown, else null. */
	public static String overlay(FragmentActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("DialogOverlay");
		if (f == null || f.isHidden() || f.getView() == null) return null;
		TextView text = (TextView) f.getView().findViewById(R.id.notification_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Starts the activity that the other one started, with its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String pushId(Context c) {
		return c.getSharedPreferences("com.zalmerix.bigcentral.notifications.Notifications", Context.MODE_PRIVATE)
				.getString("registration_id", null);
	}

	// ---- jobs

	@Test
	public void signInFromTheDrawerStoresTheSessionRegistersPushAndShowsLogout() throws Exception {
		ContentActivity content = content();
		assertTrue(drawerTitles(content).contains(R.string.menu_login));
		drawer(content, R.string.menu_login);
		SigninDialogActivity signin = next(content, SigninDialogActivity.class);
		type(signin, R.id.signin_email, DEMO_MAIL);
		type(signin, R.id.signin_password, DEMO_PASS);
		signin.findViewById(R.id.signin_button_signin_submit).performClick();

		assertTrue(AppRun.waitFor(signin::isFinishing));
		assertTrue(BigCentralAuth.hasUser(app()));
		assertEquals("Camille", BigCentralAuth.getUserData(app()).getFirstName());
		assertEquals(DEMO_PASS, BigCentralAuth.getUserPassword(app()));
		assertTrue(AppRun.waitFor(() -> pushId(app()) != null));
		// the server holds the registration: deleting it answers 200
		assertEquals(200, http("DELETE", API + "/push_notifications/" + pushId(app()), null)[0]);

		contentController.pause().resume();
		assertTrue(drawerTitles(content).contains(R.string.menu_logout));
		assertFalse(drawerTitles(content).contains(R.string.menu_login));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndClearsItAnEmptyFieldSendsNothing() {
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		type(signin, R.id.signin_email, DEMO_MAIL);
		type(signin, R.id.signin_password, "nope");
		signin.findViewById(R.id.signin_button_signin_submit).performClick();
		assertTrue(AppRun.waitFor(() -> "wrong password".equals(overlay(signin))));
		assertEquals("", ((EditText) signin.findViewById(R.id.signin_password)).getText().toString());
		assertEquals(DEMO_MAIL, ((EditText) signin.findViewById(R.id.signin_email)).getText().toString());
		assertFalse(BigCentralAuth.hasUser(signin));
		assertFalse(signin.isFinishing());

		SigninDialogActivity empty = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		type(empty, R.id.signin_email, DEMO_MAIL);
		empty.findViewById(R.id.signin_button_signin_submit).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(overlay(empty));
		assertFalse(BigCentralAuth.hasUser(empty));
	}

	@Test
	public void forgottenPasswordPostsTheMailShowsSuccessAndCloses() {
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		signin.findViewById(R.id.signin_button_forgot_password).performClick();
		assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_panel_forgot).getVisibility());
		assertEquals(View.GONE, signin.findViewById(R.id.signin_panel_signin).getVisibility());
		type(signin, R.id.signin_forgot_email, DEMO_MAIL);
		signin.findViewById(R.id.signin_button_forgot_submit).performClick();
		assertTrue(AppRun.waitFor(() -> overlay(signin) != null && signin.getSupportFragmentManager()
				.findFragmentByTag("DialogOverlay").getView().findViewById(R.id.notification_icon).getVisibility() == View.VISIBLE));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(signin.isFinishing());
	}

	@Test
	public void forgottenPasswordWithAnUnknownMailShowsTheErrorAndClearsAnEmptyOneIsMarked() {
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		signin.findViewById(R.id.signin_button_forgot_password).performClick();
		EditText mail = (EditText) signin.findViewById(R.id.signin_forgot_email);
		signin.findViewById(R.id.signin_button_forgot_submit).performClick();
		assertEquals(signin.getResources().getColor(R.color.hint_error), mail.getCurrentHintTextColor());
		assertNull(overlay(signin));

		mail.setText("nobody@bigcentral.test");
		signin.findViewById(R.id.signin_button_forgot_submit).performClick();
		assertTrue(AppRun.waitFor(() -> "unknown mail".equals(overlay(signin))));
		assertEquals("", mail.getText().toString());
		assertFalse(signin.isFinishing());
	}

	@Test
	public void logOutDeletesThePushRegistrationClearsTheSessionAndShowsSignUpAndLogIn() throws Exception {
		signIn();
		ContentActivity content = content();
		assertTrue(AppRun.waitFor(() -> pushId(app()) != null));
		String reg = pushId(app());
		drawer(content, R.string.menu_logout);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app())));
		assertNull(pushId(app()));
		assertEquals(404, http("DELETE", API + "/push_notifications/" + reg, null)[0]);
		List<Integer> titles = drawerTitles(content);
		assertTrue(titles.contains(R.string.menu_signup) && titles.contains(R.string.menu_login));
		assertFalse(titles.contains(R.string.menu_logout));
		assertNull(overlay(content));
	}
}
