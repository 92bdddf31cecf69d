/*
 * Tests push-notification registration and incoming push messages under Robolectric. Registration
 * is checked from both sides: kept reads the id the app saved in its preferences, and held uses
 * reflection to reach the registration map inside the server field inherited from AppTest. push
 * sends a GCM RECEIVE broadcast to the receiver the manifest declares, registering that receiver
 * by hand on first use. posted reads back the notification the shadowed NotificationManager
 * recorded. settle waits a fixed time so tests can assert that something did not happen.
 */
package com.zalmerix.bigcentral.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.fragment.HelpFragmentTest;
import com.zalmerix.bigcentral.fragment.ProfileNewsFragment;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONResponse;

import standin.backend.BackendServer;

public class NotificationsTest extends AppTest {

	/** The registration id the app keeps, "" when none. */
	private String kept() {
		// The preference file name and key must match the ones the app writes; the "" default lets
		// tests check for absence with isEmpty.
		return app().getSharedPreferences("com.zalmerix.bigcentral.notifications.Notifications", Context.MODE_PRIVATE)
				.getString("registration_id", "");
	}

	/** The push registrations the server holds (it has no route to list them). */
	@SuppressWarnings("unchecked")
	private Map<String, JSONObject> held() throws Exception {
		// Depends on two private field names, store in BackendServer and push in its store class;
		// renaming either makes getDeclaredField throw. The map itself is returned, so assertSame
		// below can tell a kept entry from a replaced one.
		Field f = BackendServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(server);
		Field push = store.getClass().getDeclaredField("push");
		push.setAccessible(true);
		return (Map<String, JSONObject>) push.get(store);
	}

	/** Lets a registration that was (not) started run its course. */
	private static void settle() {
		// The condition becomes true only after 1500 ms; the waitFor result is ignored, so settle
		// never fails a test by itself.
		long end = System.currentTimeMillis() + 1500;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
	}

	private Notification posted() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(NotificationsReciever.NOTIFICATION_ID);
	}

	private boolean registered;

	/** Broadcasts a GCM message as Play services does, to the receiver the manifest names for it. */
	private void push(String type) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalmerix.bigcentral")
				.putExtra("message", "Nouvelle offre pour vous");
		if (type != null) {
			push.putExtra("message_type", type);
		}
		if (!registered) {
			// Robolectric does not deliver to the manifest's receivers: register the one it names
			List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(push, PackageManager.GET_RESOLVED_FILTER);
			// Checks that the manifest resolves this broadcast to NotificationsReciever before
			// instantiating it by name; registering with the resolved filter accepts the same
			// broadcasts the manifest declares.
			assertEquals(NotificationsReciever.class.getName(), found.get(0).activityInfo.name);
			app().registerReceiver((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance(),
					found.get(0).filter);
			registered = true;
		}
		app().sendBroadcast(push);
		AppRun.waitFor(() -> true);
	}

	@Test
	public void aSignedInLaunchRegistersOnceAndLogoutDeletesIt() throws Exception {
		signIn();
		ContentActivity activity = HelpFragmentTest.launch();
		assertTrue(AppRun.waitFor(() -> !kept().isEmpty()));
		JSONObject registration = held().get(kept());
		assertEquals("android", registration.getString("type"));
		assertEquals(1, registration.getLong("user_id"));

		// the next launch keeps the registration: the server gets no new one
		HelpFragmentTest.launch();
		// After settling, the server must still hold exactly one registration and the very same
		// object, which shows the second launch sent no new registration.
		settle();
		assertEquals(1, held().size());
		assertSame(registration, held().get(kept()));

		HelpFragmentTest.drawer(activity, R.string.menu_logout);
		assertTrue(AppRun.waitFor(() -> !BigCentralAuth.hasUser(app())));
		assertEquals("", kept());
		assertTrue(held().isEmpty());
	}

	@Test
	public void signingInRegistersAndARefusedRegistrationIsTriedAgain() throws Exception {
		signIn();
		// Overwriting the saved token with "expired" makes the launch try to register with a token
		// the test expects to be refused: afterwards neither side holds an id.
		app().getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		HelpFragmentTest.launch();
		settle();
		assertEquals("", kept());
		assertTrue(held().isEmpty());

		SigninDialogActivity signin = Robolectric.buildActivity(SigninDialogActivity.class).setup().get();
		((EditText) signin.findViewById(R.id.signin_email)).setText(DEMO_MAIL);
		((EditText) signin.findViewById(R.id.signin_password)).setText(DEMO_PASS);
		signin.findViewById(R.id.signin_button_signin_submit).performClick();
		assertTrue(AppRun.waitFor(() -> !kept().isEmpty()));
		assertTrue(signin.isFinishing());
		assertTrue(held().containsKey(kept()));
	}

	@Test
	public void aPushMessagePostsItsTextEmptiesTheCacheAndOpensTheActivityFeed() throws Exception {
		signIn();
		// A cached /faq answer is planted so that its absence after the push shows the push
		// emptied the disk cache.
		JSONDiskCache.getInstance().saveResponse(API + "/faq", new JSONResponse(200, new JSONObject()));
		push(null);

		Notification notification = posted();
		assertNotNull(notification);
		assertEquals("Nouvelle offre pour vous", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(JSONDiskCache.getInstance().getCachedResponse(API + "/faq", JSONDiskCache.CACHE_EXPIRY_LONG));

		// getSavedIntent yields the intent the notification's PendingIntent would launch; a
		// ContentActivity built from it must show ProfileNewsFragment.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, tap).setup().get();
		AppRun.waitFor(() -> true);
		assertTrue(activity.getCurrentContentFragment() instanceof ProfileNewsFragment);
	}

	@Test
	public void signedOutOrForAnotherTypeNothingIsPosted() throws Exception {
		// A push before signIn must post nothing; after signIn, a push whose message_type is
		// deleted_messages must post nothing either.
		push(null);
		assertNull(posted());

		signIn();
		push("deleted_messages");
		assertNull(posted());
	}
}
