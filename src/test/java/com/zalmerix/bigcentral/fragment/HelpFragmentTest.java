/*
 * Drives the help screen under Robolectric, reached through the navigation drawer. The drawer
 * helper finds a row by its title resource and clicks it. click performs an item click and then
 * drains the main looper, so fragment transactions and posted work finish before any assertion
 * runs. title reads the action bar's title text. One test walks the three help rows in order,
 * returning with back between them, and registers a fake mailto handler before tapping the contact
 * row. The other test turns on activity checking with no handler registered and expects nothing to
 * start.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.drawer.DrawerMenuItem;

public class HelpFragmentTest extends AppTest {

	/** Clicks the drawer row titled with the given string resource. */
	public static void drawer(ContentActivity activity, int title) {
		// Rows are matched by their DrawerMenuItem title resource, not by position, so reordering
		// the drawer does not break callers. Every row is cast to DrawerMenuItem, so a row of
		// another type would throw ClassCastException.
		ListView list = (ListView) activity.findViewById(R.id.drawer_menu_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (((DrawerMenuItem) list.getItemAtPosition(i)).getTitleResource() == title) {
				click(list, i);
				return;
			}
		}
		// Reached only when no row matched; the message carries the resolved title so the missing
		// entry is named.
		throw new AssertionError("no drawer row " + activity.getString(title));
	}

	static void click(ListView list, int position) {
		// The row view is built straight from the adapter, so the click works even when the list
		// was never laid out; the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Running the main looper's queued work completes the click, so the new fragment is
		// current when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ContentActivity activity) {
		return ((TextView) activity.getActionBarFragment().getView().findViewById(R.id.actionbar_title)).getText().toString();
	}

	@Test
	public void helpRowsOpenTheFaqTheTermsAndAMailToSupport() throws Exception {
		ContentActivity activity = launch();
		drawer(activity, R.string.menu_help);
		ContentFragment help = activity.getCurrentContentFragment();
		assertTrue(help instanceof HelpFragment);
		ListView list = (ListView) help.getView().findViewById(R.id.help_list);
		// Three rows; the middle one, not checked by label here, is the terms row opened below.
		assertEquals(3, list.getCount());
		assertEquals("Frequently asked questions", list.getItemAtPosition(0));
		assertEquals("Contact us", list.getItemAtPosition(2));

		click(list, 0);
		assertTrue(activity.getCurrentContentFragment() instanceof FaqFragment);
		// Back is followed by an idle so the back stack pop completes before the help fragment is
		// checked again.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCurrentContentFragment() instanceof HelpFragment);

		click(list, 1);
		ContentFragment terms = activity.getCurrentContentFragment();
		assertTrue(terms instanceof TermsFragment);
		assertEquals("Terms and conditions", title(activity));
		WebView web = (WebView) terms.getView().findViewById(R.id.terms_webview);
		assertEquals("file:///android_asset/html/termsandconditions.html", shadowOf(web).getLastLoadedUrl());
		// The shadow WebView only records the URL, so the asset itself is opened to prove it is
		// packaged and not empty.
		assertTrue(activity.getAssets().open("html/termsandconditions.html").read() > 0);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		// a mail app is installed
		ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		// The fake component is registered before its filter, and both before the tap, so an
		// ACTION_SENDTO intent with a mailto URI resolves to an activity.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
		click(list, 2);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The scheme-specific part is the address after "mailto:".
		assertEquals("contact@support.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void withNoMailAppTheContactRowStartsNothing() {
		ContentActivity activity = launch();
		// With activity checking on, Robolectric rejects starting an intent that no registered
		// activity resolves, as a device with no mail app would.
		shadowOf(activity.getApplication()).checkActivities(true);
		drawer(activity, R.string.menu_help);
		click((ListView) activity.getCurrentContentFragment().getView().findViewById(R.id.help_list), 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.getCurrentContentFragment() instanceof HelpFragment);
	}
}
