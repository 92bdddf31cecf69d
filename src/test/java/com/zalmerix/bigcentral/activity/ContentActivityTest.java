/*
 * Checks ContentActivity's shell: the drawer opened by the menu button, the Menu key and a
 * sideways drag, the order in which Back closes the filter, the drawer, the jobs screen and
 * finally the app, and that a screen restored from saved state holds the dashboard and the entity
 * once each.
 */
package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.DashboardFragment;
import com.zalmerix.bigcentral.fragment.EntityFragment;
import com.zalmerix.bigcentral.fragment.JobsListFragment;

public class ContentActivityTest extends AppTest {

	/** Lets the drawer's animations run. */
	public static void settle() {
		// Animations only advance when the main looper's clock is moved; one second lets them
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Builds one event with down time and event time both now, sends it through the view's normal
	 * dispatch and recycles it.
	 */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void back(ContentActivity a) {
		a.onBackPressed();
		settle();
	}

	@Test
	public void homeShellOpensTheDrawerAndBackActsInOrder() {
		ContentActivity a = launch();
		View menu = a.findViewById(R.id.actionbar_button_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_logo).getVisibility());

		menu.performClick();
		settle();
		assertTrue(a.isMenuOpen());
		// Open, the drawer is shifted right by menu_width, give or take one pixel; closed, it sits
		// at 0.
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.menu_width), a.findViewById(R.id.drawer).getX(), 1);
		back(a);
		assertFalse(a.isMenuOpen());
		assertEquals(0, a.findViewById(R.id.drawer).getX(), 1);

		// The same Menu key event toggles the drawer: the first press opens it, the second closes
		// it.
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, key);
		settle();
		assertTrue(a.isMenuOpen());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, key);
		settle();
		assertFalse(a.isMenuOpen());

		View drawer = a.findViewById(R.id.drawer);
		// A drag from x 10 to 400 in two moves, then lifted, is enough to pull the drawer open.
		touch(drawer, MotionEvent.ACTION_DOWN, 10, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 200, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 400, 300);
		touch(drawer, MotionEvent.ACTION_UP, 400, 300);
		settle();
		assertTrue(a.isMenuOpen());
		a.closeMenu();
		settle();

		// the dashboard's action button opens the jobs, whose filter panel is opened as well
		a.findViewById(R.id.actionbar_button_action).performClick();
		settle();
		assertTrue(a.getCurrentContentFragment() instanceof JobsListFragment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_title).getVisibility());
		// The jobs screen's own action button is pressed too before the drawer is opened over it.
		a.findViewById(R.id.actionbar_button_action).performClick();
		settle();
		a.openMenu();
		settle();

		back(a); // the jobs screen closes its filter first
		assertTrue(a.isMenuOpen());
		assertTrue(a.getCurrentContentFragment() instanceof JobsListFragment);
		back(a); // then the drawer closes
		assertFalse(a.isMenuOpen());
		assertTrue(a.getCurrentContentFragment() instanceof JobsListFragment);
		back(a); // then the jobs screen is popped and the dashboard's action bar is back
		// Only the dashboard is left, and with it getCurrentContentFragment answers null.
		assertNull(a.getCurrentContentFragment());
		assertEquals(View.GONE, a.findViewById(R.id.actionbar_title).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_logo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_button_action).getVisibility());
		assertFalse(a.isFinishing());
		back(a); // the dashboard alone: Back leaves the app
		assertTrue(a.isFinishing());
	}

	@Test
	public void aScreenRecreatedFromItsSavedStateKeepsOneOfEachFragment() {
		Intent widget = new Intent(app(), ContentActivity.class).putExtra(ContentActivity.EXTRA_WIDGET_ENTITY_ID, 1L);
		ActivityController<ContentActivity> first = Robolectric.buildActivity(ContentActivity.class, widget).setup();
		assertTrue(AppRun.waitFor(() -> first.get().getCurrentContentFragment() instanceof EntityFragment));
		Bundle saved = new Bundle();
		// The first activity's state is saved and the activity torn down before a second one is
		// built from that bundle.
		first.saveInstanceState(saved).pause().stop().destroy();

		ContentActivity a = Robolectric.buildActivity(ContentActivity.class, widget).setup(saved).get();
		settle();
		// Restoring must not add a second dashboard or entity on top of the restored ones: two
		// children in all.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.content_holder)).getChildCount()); // the dashboard and the entity
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_button_menu).getVisibility());
		back(a); // the entity is popped and the dashboard's action bar is back
		assertNull(a.getCurrentContentFragment());
		assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_logo).getVisibility());
	}
}
