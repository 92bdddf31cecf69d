package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.*;
import android.view.View;
import android.widget.*;

import com.zalmerix.bigcentral.*;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.drawer.DrawerMenuItem;
import com.zalmerix.bigcentral.fragment.DashboardFragment;

public class SigninDialogActivityTest extends AppTest {

	// helpers for this tests
	public static ActivityController<ContentActivity> contentController;

	/** ContentActivity as the app opens it, past today's event, on the dashboard. */
	public static ContentActivity content() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("PrefEventDay", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();
		contentController = Robolectric.buildActivity(ContentActivity.class).setup();
		ContentActivity a = contentController.get();
		AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG) != null);
		return a;
	}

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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The overlay's message while it is shown ("" for none, "loading" while loading), else null. */
	public static String overlay(FragmentActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("DialogOverlay");
		if (f == null || f.isHidden() || f.getView() == null) return null;
		if (f.getView().findViewById(R.id.notification_progress).getVisibility() == View.VISIBLE) return "loading";
		TextView text = (TextView) f.getView().findViewById(R.id.notification_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String pushId(Context c) {
		return c.getSharedPreferences("com.zalmerix.bigcentral.notifications.Notifications", Context.MODE_PRIVATE)
				.getString("registration_id", null);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void signInFromTheDrawerStoresTheSessionRegistersPushAndShowsLogout() throws Exception {
		ContentActivity content = content();
		drawer(content, R.string.menu_login);
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		type(signin, R.id.signin_email, DEMO_MAIL);
		type(signin, R.id.signin_password, DEMO_PASS);
		click(signin, R.id.signin_button_signin_submit);

		assertTrue(AppRun.waitFor(signin::isFinishing));
		assertEquals("Camille", BigCentralAuth.getUserData(app()).getFirstName());
		assertTrue(AppRun.waitFor(() -> pushId(app()) != null));
		assertEquals(200, http("DELETE", API + "/push_notifications/" + pushId(app()), null)[0]);
		contentController.pause().resume();
		assertTrue(drawerTitles(content).contains(R.string.menu_logout));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndClearsItAnEmptyFieldSendsNothing() {
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		type(signin, R.id.signin_email, DEMO_MAIL);
		click(signin, R.id.signin_button_signin_submit);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay(signin));

		type(signin, R.id.signin_password, "nope");
		click(signin, R.id.signin_button_signin_submit);
		assertTrue(AppRun.waitFor(() -> "wrong password".equals(overlay(signin))));
		assertEquals("", ((EditText) signin.findViewById(R.id.signin_password)).getText().toString());
		assertFalse(BigCentralAuth.hasUser(signin));
	}

	@Test
	public void forgottenPasswordMarksAnEmptyMailShowsAnUnknownOnesErrorThenSucceedsAndCloses() {
		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		click(signin, R.id.signin_button_forgot_password);
		assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_panel_forgot).getVisibility());
		EditText mail = (EditText) signin.findViewById(R.id.signin_forgot_email);
		click(signin, R.id.signin_button_forgot_submit);
		assertEquals(signin.getResources().getColor(R.color.hint_error), mail.getCurrentHintTextColor());
		assertNull(overlay(signin));

		mail.setText("nobody@bigcentral.test");
		click(signin, R.id.signin_button_forgot_submit);
		assertTrue(AppRun.waitFor(() -> "unknown mail".equals(overlay(signin))));
		assertEquals("", mail.getText().toString());

		mail.setText(DEMO_MAIL);
		click(signin, R.id.signin_button_forgot_submit);
		assertTrue(AppRun.waitFor(() -> "".equals(overlay(signin))));
		assertFalse(signin.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(signin.isFinishing());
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
		assertTrue(drawerTitles(content).containsAll(List.of(R.string.menu_signup, R.string.menu_login)));
	}
}
