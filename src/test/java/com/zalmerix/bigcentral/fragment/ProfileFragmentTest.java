/*
 * Checks the profile screen, both when opened from the drawer and when made with newInstance. Each
 * of the five buttons is tapped in turn, and the screen at the same index in the parallel screens
 * array must become current. Back must then return to the very same ProfileFragment instance
 * before the next button, so the two arrays must stay in matching order.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.activity.SigninDialogActivityTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

import android.widget.TextView;

import com.zalmerix.bigcentral.*;
import com.zalmerix.bigcentral.activity.ContentActivity;

public class ProfileFragmentTest extends AppTest {

	@Test
	public void theDrawersProfileShowsTheFirstNameAndEachButtonOpensItsScreen() throws Exception {
		signIn();
		ContentActivity content = content();
		drawer(content, R.string.menu_profile);
		ProfileFragment profile = (ProfileFragment) content.getCurrentContentFragment();
		// The signed-in user's first name is shown upper-cased.
		assertEquals("CAMILLE", ((TextView) profile.getView().findViewById(R.id.profile_name)).getText().toString());

		int[] buttons = { R.id.profile_button_profile, R.id.profile_button_videos, R.id.profile_button_jobs,
				R.id.profile_button_activity, R.id.profile_button_bookmarks };
		Class<?>[] screens = { ProfileEditFragment.class, ProfileMyVideosFragment.class, ProfileEntityListFragment.class,
				ProfileNewsFragment.class, ProfileBookmarkFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			profile.getView().findViewById(buttons[i]).performClick();
			Class<?> screen = screens[i];
			// The class name is the failure message, so a failing button is identified by the
			// screen it should open.
			assertTrue(screen.getSimpleName(), AppRun.waitFor(() -> screen.isInstance(content.getCurrentContentFragment())));
			content.onBackPressed();
			// Comparing by identity proves back returns to the existing profile fragment rather
			// than a new one.
			assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() == profile));
		}
	}

	@Test
	public void aProfileMadeByNewInstanceOpensTheEditScreen() throws Exception {
		signIn();
		ContentActivity content = content();
		content.addContentFragment(ProfileFragment.newInstance(), ProfileFragment.TAG, true);
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileFragment));
		// A profile made by newInstance and added straight to the activity, without the drawer,
		// must also wire its edit button.
		content.getCurrentContentFragment().getView().findViewById(R.id.profile_button_profile).performClick();
		assertTrue(AppRun.waitFor(() -> content.getCurrentContentFragment() instanceof ProfileEditFragment));
	}
}
