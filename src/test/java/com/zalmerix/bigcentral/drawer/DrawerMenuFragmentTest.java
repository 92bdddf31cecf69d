/*
 * Tests the navigation drawer of the content screen through its row list. rows() reads each row's
 * title, tap() opens the drawer if needed and clicks the row with a given title, assertScreen()
 * checks the fragment shown, a back stack of one entry and a closed drawer, and started() pops the
 * next started activity. The tests cover the signed-out and signed-in rows, opening by an edge
 * drag, and the unread count on the Activity row.
 */
package com.zalmerix.bigcentral.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.activity.SignupActivity;
import com.zalmerix.bigcentral.fragment.CoachingListFragment;
import com.zalmerix.bigcentral.fragment.FaqFragment;
import com.zalmerix.bigcentral.fragment.HelpFragment;
import com.zalmerix.bigcentral.fragment.JobsListFragment;
import com.zalmerix.bigcentral.fragment.PartnerListFragment;
import com.zalmerix.bigcentral.fragment.ProfileBookmarkFragment;
import com.zalmerix.bigcentral.fragment.ProfileFragment;
import com.zalmerix.bigcentral.fragment.ProfileMyVideosFragment;
import com.zalmerix.bigcentral.fragment.ProfileListsTest;
import com.zalmerix.bigcentral.fragment.ProfileNewsFragment;

import static com.zalmerix.bigcentral.activity.ContentActivityTest.launch;
import static com.zalmerix.bigcentral.activity.ContentActivityTest.settle;
import static com.zalmerix.bigcentral.activity.ContentActivityTest.touch;

public class DrawerMenuFragmentTest extends AppTest {

	private static ListView list(ContentActivity a) {
		return (ListView) a.findViewById(R.id.drawer_menu_list);
	}

	/**
	 * Resolves each adapter item's title resource to its string, in list order, so the list can be
	 * compared with the expected labels.
	 */
	private static List<String> rows(ContentActivity a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list(a).getCount(); i++) {
			out.add(a.getString(((DrawerMenuItem) list(a).getItemAtPosition(i)).getTitleResource()));
		}
		return out;
	}

	/** Opens the drawer with the menu button if it is closed, and taps the row with that title. */
	private static void tap(ContentActivity a, int title) {
		// Settling after the menu button lets the drawer finish opening before the rows are
		// clicked.
		if (!a.isMenuOpen()) {
			a.findViewById(R.id.actionbar_button_menu).performClick();
			settle();
		}
		ListView l = list(a);
		for (int i = 0; i < l.getCount(); i++) {
			if (((DrawerMenuItem) l.getItemAtPosition(i)).getTitleResource() == title) {
				l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		fail("no row " + a.getString(title));
	}

	private static void assertScreen(ContentActivity a, Class<?> screen) {
		assertTrue(a.getCurrentContentFragment() + "", screen.isInstance(a.getCurrentContentFragment()));
		// Exactly one back stack entry: a drawer row replaces the screen above home rather than
		// stacking onto the previous one.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(a.isMenuOpen());
	}

	/**
	 * Each call takes the next activity off Robolectric's queue of started activities, so a later
	 * call sees the one after it.
	 */
	private static String started(ContentActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signedOutRowsOpenTheirScreensOrTheSignIn() {
		ContentActivity a = launch();
		assertEquals(Arrays.asList("Home", "Jobs", "Partners", "Coaching", "Profile", "My videos", "Bookmarks",
				"Activity", "Help", "Sign up", "Log in"), rows(a));

		tap(a, R.string.menu_jobs);
		assertScreen(a, JobsListFragment.class);
		tap(a, R.string.menu_partners);
		assertScreen(a, PartnerListFragment.class);
		tap(a, R.string.menu_coaching);
		assertScreen(a, CoachingListFragment.class);
		tap(a, R.string.menu_help);
		assertScreen(a, HelpFragment.class);

		// Help is in the stack under the FAQ: its row brings it back, with its action bar
		ListView help = (ListView) a.getCurrentContentFragment().getView().findViewById(R.id.help_list);
		help.performItemClick(help.getChildAt(0), 0, 0);
		settle();
		assertTrue(a.getCurrentContentFragment() instanceof FaqFragment);
		tap(a, R.string.menu_help);
		assertScreen(a, HelpFragment.class);
		assertEquals(a.getString(R.string.title_help), ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());

		tap(a, R.string.menu_home);
		// Home leaves no content fragment and an empty back stack.
		assertNull(a.getCurrentContentFragment());
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(a.isMenuOpen());

		// Signed out, each account row starts the sign-in dialog instead of a screen and closes
		// the drawer.
		for (int row : new int[] { R.string.menu_profile, R.string.menu_videos, R.string.menu_bookmarks, R.string.menu_activity }) {
			tap(a, row);
			assertEquals(SigninDialogActivity.class.getName(), started(a));
			assertNull(a.getCurrentContentFragment());
			assertFalse(a.isMenuOpen());
		}
		tap(a, R.string.menu_login);
		assertEquals(SigninDialogActivity.class.getName(), started(a));
		// Unlike the account rows, Log in leaves the drawer open behind the dialog.
		assertTrue(a.isMenuOpen());
		tap(a, R.string.menu_signup);
		assertEquals(SignupActivity.class.getName(), started(a));
	}

	@Test
	public void aShortTapOnTheEdgeAfterALongDragLeavesTheDrawerClosed() {
		ContentActivity a = launch();
		View drawer = a.findViewById(R.id.drawer);
		// A drag from x 10 to x 400 opens the drawer; a press and release in place at x 10
		// afterwards must not.
		touch(drawer, MotionEvent.ACTION_DOWN, 10, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 400, 300);
		touch(drawer, MotionEvent.ACTION_UP, 400, 300);
		settle();
		assertTrue(a.isMenuOpen());
		a.closeMenu();
		settle();
		touch(drawer, MotionEvent.ACTION_DOWN, 10, 300);
		touch(drawer, MotionEvent.ACTION_UP, 10, 300);
		settle();
		assertFalse(a.isMenuOpen());
	}

	@Test
	public void signedInRowsOpenTheUsersScreens() throws Exception {
		signIn();
		ContentActivity a = launch();
		// Signed in, the list has ten rows, with Log out in place of Sign up and Log in.
		assertEquals(Arrays.asList("Home", "Jobs", "Partners", "Coaching", "Profile", "My videos", "Bookmarks",
				"Activity", "Help", "Log out"), rows(a));
		tap(a, R.string.menu_profile);
		assertScreen(a, ProfileFragment.class);
		tap(a, R.string.menu_videos);
		assertScreen(a, ProfileMyVideosFragment.class);
		tap(a, R.string.menu_bookmarks);
		assertScreen(a, ProfileBookmarkFragment.class);
		tap(a, R.string.menu_activity);
		assertScreen(a, ProfileNewsFragment.class);
	}

	private static TextView badge(ContentActivity a) {
		// Row 7 is Activity; getChildAt counts only visible rows, so the first visible position is
		// subtracted, e.g. child 4 when row 3 is at the top.
		return (TextView) list(a).getChildAt(7 - list(a).getFirstVisiblePosition()).findViewById(R.id.menu_item_count);
	}

	@Test
	public void theActivityRowCountsTheUnreadNews() throws Exception {
		ProfileListsTest.jobs(signIn(), 3);
		// Read news ids are stored as bracketed ids run together; the same setup with none stored
		// counts 3 in the landscape test, so these take the count to 2.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("PrefReadNewsIds", "[2][12]").commit();
		ContentActivity a = launch();
		a.findViewById(R.id.actionbar_button_menu).performClick();
		assertTrue(AppRun.waitFor(() -> badge(a).getVisibility() == View.VISIBLE));
		assertEquals("2", badge(a).getText().toString());

		// the news list marks every item read; the next opening hides the badge
		tap(a, R.string.menu_activity);
		// Opening the Activity screen marks its items read, shown by the stored ids gaining [3];
		// reopening the drawer then hides the badge.
		assertTrue(AppRun.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app())
				.getString("PrefReadNewsIds", "").contains("[3]")));
		a.openMenu();
		assertTrue(AppRun.waitFor(() -> badge(a).getVisibility() == View.GONE));
	}

	@Test
	@Config(qualifiers = "land")
	public void onAScreenTooShortForTheActivityRowItShowsTheCountWhenScrolledTo() throws Exception {
		ProfileListsTest.jobs(signIn(), 3);
		ContentActivity a = launch();
		a.findViewById(R.id.actionbar_button_menu).performClick();
		list(a).setSelection(7);
		assertTrue(AppRun.waitFor(() -> badge(a).getVisibility() == View.VISIBLE));
		assertEquals("3", badge(a).getText().toString());
	}
}
