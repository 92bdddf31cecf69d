package com.zalmerix.bigcentral.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.ContentActivityTest;
import com.zalmerix.bigcentral.activity.SigninDialogActivity;
import com.zalmerix.bigcentral.activity.SignupActivity;
import com.zalmerix.bigcentral.fragment.*;

public class DrawerMenuFragmentTest extends AppTest {

	private static ListView list(ContentActivity a) {
		return (ListView) a.findViewById(R.id.drawer_menu_list);
	}

	private static List<String> rows(ContentActivity a) {
		List<String> out = new ArrayList<>();
		ListView l = list(a);
		for (int i = 0; i < l.getCount(); i++) out.add(a.getString(((DrawerMenuItem) l.getItemAtPosition(i)).getTitleResource()));
		return out;
	}

	private static void click(ContentActivity a, int title) {
		ListView l = list(a);
		for (int i = 0; i < l.getCount(); i++) {
			if (((DrawerMenuItem) l.getItemAtPosition(i)).getTitleResource() == title) {
				l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return;
			}
		}
		fail("no row " + title);
	}

	@Test
	public void signedOut() {
		ContentActivity a = ContentActivityTest.launch();
		System.out.println("ROWS " + rows(a) + " children " + list(a).getChildCount());
		click(a, R.string.menu_jobs);
		assertTrue(a.getCurrentContentFragment() instanceof JobsListFragment);
		click(a, R.string.menu_partners);
		assertTrue(a.getCurrentContentFragment() instanceof PartnerListFragment);
		click(a, R.string.menu_coaching);
		assertTrue(a.getCurrentContentFragment() instanceof CoachingListFragment);
		click(a, R.string.menu_help);
		assertTrue(a.getCurrentContentFragment() instanceof HelpFragment);
		ListView help = (ListView) a.getCurrentContentFragment().getView().findViewById(R.id.help_list);
		help.performItemClick(help.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("HELP1 " + a.getCurrentContentFragment() + " title " + ((TextView) a.findViewById(R.id.actionbar_title)).getText());
		click(a, R.string.menu_help);
		System.out.println("HELP2 " + a.getCurrentContentFragment() + " title " + ((TextView) a.findViewById(R.id.actionbar_title)).getText() + " stack " + a.getSupportFragmentManager().getBackStackEntryCount());
		click(a, R.string.menu_home);
		assertNull(a.getCurrentContentFragment());
		for (int r : new int[] { R.string.menu_profile, R.string.menu_videos, R.string.menu_bookmarks, R.string.menu_activity, R.string.menu_login }) {
			click(a, r);
			assertEquals(SigninDialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		click(a, R.string.menu_signup);
		assertEquals(SignupActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Gives the demo user news items by applying, as the app does, to the given jobs with one video. */
	private static void apply(String token, long... jobs) throws Exception {
		String q = "?services_token=" + token;
		JSONObject video = get2("POST", API + "/applicant-video" + q, "{\"title\":\"cv\"}");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(video.getString("upload_url")).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		c.getOutputStream().write(("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.mp4\"\r\n\r\nvideo\r\n--xx--\r\n").getBytes());
		JSONObject upload = new JSONObject(new String(c.getInputStream().readAllBytes()));
		get2("PUT", API + "/applicant-video/" + video.getLong("id") + q, new JSONObject().put("data", upload).toString());
		for (long job : jobs) {
			get2("POST", API + "/application" + q, new JSONObject().put("job_id", job).put("video_id", video.getLong("id")).toString());
		}
	}

	private static JSONObject get2(String method, String url, String body) throws Exception {
		Object[] r = http(method, url, body);
		assertEquals(r[1].toString(), 200, r[0]);
		return new JSONObject((String) r[1]);
	}

	@Test
	public void signedIn() throws Exception {
		apply(signIn(), 1, 2, 3);
		System.out.println("NEWS " + get(API + "/news?fields=id&services_token=" + signIn()));
		ContentActivity a = ContentActivityTest.launch();
		System.out.println("ROWS " + rows(a));
		a.findViewById(R.id.actionbar_button_menu).performClick();
		AppRun.waitFor(() -> false);
		View row0 = list(a).getChildAt(7);
		System.out.println("COUNT0 " + ((TextView) row0.findViewById(R.id.menu_item_count)).getText() + " vis " + row0.findViewById(R.id.menu_item_count).getVisibility());
		click(a, R.string.menu_profile);
		assertTrue(a.getCurrentContentFragment() instanceof ProfileFragment);
		click(a, R.string.menu_videos);
		assertTrue(a.getCurrentContentFragment() instanceof ProfileMyVideosFragment);
		click(a, R.string.menu_bookmarks);
		assertTrue(a.getCurrentContentFragment() instanceof ProfileBookmarkFragment);
		click(a, R.string.menu_activity);
		assertTrue(a.getCurrentContentFragment() instanceof ProfileNewsFragment);
		AppRun.waitFor(() -> false);
		System.out.println("CUR " + a.getCurrentContentFragment());
		a.openMenu();
		AppRun.waitFor(() -> false);
		View row = list(a).getChildAt(7);
		System.out.println("COUNT " + ((TextView) row.findViewById(R.id.menu_item_count)).getText() + " vis " + row.findViewById(R.id.menu_item_count).getVisibility());
	}
}
