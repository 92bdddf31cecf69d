/*
 * Tests the FAQ reached from Help: the list of groups, a group's questions and an answer, the
 * error text with no network, and a second opening served from the disk cache while the backend is
 * down. openFaq() and openAgain() both click Help's first row; openAgain() first idles the looper
 * so that a back press has popped the FAQ.
 */
package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.services.JSONDiskCache;

import standin.backend.BackendServer;

public class FaqFragmentTest extends AppTest {

	/** Opens Help from the drawer, then its FAQ row. */
	private static ContentFragment openFaq(ContentActivity activity) {
		HelpFragmentTest.drawer(activity, R.string.menu_help);
		HelpFragmentTest.click((ListView) activity.getCurrentContentFragment().getView().findViewById(R.id.help_list), 0);
		return activity.getCurrentContentFragment();
	}

	private static String text(View layout, int id) {
		return ((TextView) layout.findViewById(id)).getText().toString();
	}

	@Test
	public void faqListsTheServersGroupsTheirQuestionsAndAnAnswer() {
		ContentActivity activity = HelpFragmentTest.launch();
		ContentFragment faq = openFaq(activity);
		ListView groups = (ListView) faq.getView().findViewById(R.id.faq_list);
		assertTrue(AppRun.waitFor(() -> groups.getAdapter() != null && groups.getCount() == 3));
		assertEquals("FAQ", HelpFragmentTest.title(activity));
		assertEquals(View.GONE, faq.getView().findViewById(R.id.faq_list_progress).getVisibility());
		// Rows are built through the adapter with no recycled view, so the label can be read
		// whether or not the row is on screen.
		assertEquals("MON COMPTE", text(groups.getAdapter().getView(0, null, groups), R.id.faq_label));

		HelpFragmentTest.click(groups, 1);
		ContentFragment group = activity.getCurrentContentFragment();
		// A group opens as a new FAQ fragment, not in place of the first.
		assertTrue(group instanceof FaqFragment && group != faq);
		assertEquals("CANDIDATER", text(group.getView(), R.id.faq_name));
		ListView questions = (ListView) group.getView().findViewById(R.id.faq_list);
		assertEquals(3, questions.getCount());
		assertEquals("Comment postuler ?", text(questions.getAdapter().getView(0, null, questions), R.id.faq_label));

		// Question 2 of the group opens the answer screen.
		HelpFragmentTest.click(questions, 2);
		ContentFragment answer = activity.getCurrentContentFragment();
		assertTrue(answer instanceof FaqViewFragment);
		assertEquals("PUIS-JE RETIRER UNE VIDÉO ?", text(answer.getView(), R.id.faq_view_title));
		assertEquals("Oui, faites glisser la vidéo dans « Mes vidéos » pour la retirer.",
				text(answer.getView(), R.id.faq_view_description));
	}

	@Test
	public void withNoConnectionTheFaqShowsTheErrorText() {
		ContentActivity activity = HelpFragmentTest.launch();
		// With no active network the FAQ shows the error text at once and hides its progress view.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ContentFragment faq = openFaq(activity);
		assertEquals(View.VISIBLE, faq.getView().findViewById(R.id.faq_list_error).getVisibility());
		assertEquals("No connection. Pull down to try again.", text(faq.getView(), R.id.faq_list_error));
		assertEquals(View.GONE, faq.getView().findViewById(R.id.faq_list_progress).getVisibility());
	}

	@Test
	public void theFaqIsKeptADayAndWithoutItTheErrorIsShown() {
		ContentActivity activity = HelpFragmentTest.launch();
		ListView groups = (ListView) openFaq(activity).getView().findViewById(R.id.faq_list);
		assertTrue(AppRun.waitFor(() -> groups.getAdapter() != null && groups.getCount() == 3));
		// After one full load the backend is stopped: a second opening must still list the three
		// groups, so they come from the cache.
		server.stop();
		try {
			activity.onBackPressed();
			ListView cached = (ListView) openAgain(activity).getView().findViewById(R.id.faq_list);
			assertTrue(AppRun.waitFor(() -> cached.getAdapter() != null && cached.getCount() == 3));

			activity.onBackPressed();
			// Once the cache is cleared nothing can load, and the error shows.
			JSONDiskCache.getInstance().clearCache();
			View failed = openAgain(activity).getView();
			assertTrue(AppRun.waitFor(() -> failed.findViewById(R.id.faq_list_error).getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, failed.findViewById(R.id.faq_list_progress).getVisibility());
		} finally {
			// Restarted in finally so the port serves again whatever the outcome.
			server = BackendServer.start(8080);
		}
	}

	private static ContentFragment openAgain(ContentActivity activity) {
		// Idling lets the back press pop the FAQ, so the current fragment is Help again before its
		// list is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		HelpFragmentTest.click((ListView) activity.getCurrentContentFragment().getView().findViewById(R.id.help_list), 0);
		return activity.getCurrentContentFragment();
	}
}
