/*
 * Drives the department picker through Robolectric against the backend server, taking the full row
 * count from the server's /department items so the assertions follow whatever it serves. The first
 * test walks through search, selection, the selected-only and all views, the list handed back and
 * a reopen with that list. The second checks that a signed-in load goes through the disk cache and
 * that no log line contains the session token.
 */
package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.zalmerix.bigcentral.*;
import com.zalmerix.bigcentral.models.Department;
import com.zalmerix.bigcentral.services.JSONDiskCache;

public class DepartmentFilterActivityTest extends AppTest {

	@Test
	public void listsFiltersSelectsCountsHandsBackTheCheckedWhichComeCheckedAgain() throws Exception {
		DepartmentFilterActivity a = Robolectric.buildActivity(DepartmentFilterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.department_options);
		Button selected = (Button) a.findViewById(R.id.department_selected);
		int all = get(API + "/department").getJSONArray("items").length();
		assertTrue(AppRun.waitFor(() -> list.getCount() == all));
		assertEquals("Selected (0)", selected.getText().toString());

		((EditText) a.findViewById(R.id.department_search)).setText("calv");
		assertTrue(AppRun.waitFor(() -> list.getCount() == 1));
		assertEquals("Calvados", ((Department) list.getItemAtPosition(0)).getValue());
		// Picks the single filtered row; the counter is checked only after the search is cleared
		// and a second row is picked.
		list.performItemClick(null, 0, 0);
		((EditText) a.findViewById(R.id.department_search)).setText("");
		assertTrue(AppRun.waitFor(() -> list.getCount() == all));
		// Row 0 of the unfiltered list is Ain, as the returned list later shows, so this makes two
		// picks: Calvados first, then Ain.
		list.performItemClick(null, 0, 0);
		assertEquals("Selected (2)", selected.getText().toString());
		selected.performClick();
		// The Selected button narrows the list to the two checked rows, and the all button
		// restores every row.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 2));
		a.findViewById(R.id.department_all).performClick();
		assertTrue(AppRun.waitFor(() -> list.getCount() == all));

		a.getActionBarFragment().getButtonAction().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<Department> back = shadowOf(a).getResultIntent().getParcelableArrayListExtra("departments");
		// The result follows list order, not pick order: Calvados was picked first yet comes back
		// second, after Ain.
		assertEquals("Ain", back.get(0).getValue());
		assertEquals("Calvados", back.get(1).getValue());

		DepartmentFilterActivity again = Robolectric.buildActivity(DepartmentFilterActivity.class,
				new Intent().putParcelableArrayListExtra("departments", back)).setup().get();
		Button count = (Button) again.findViewById(R.id.department_selected);
		// The counter is polled, so the passed-in selection may be applied after setup returns.
		assertTrue(AppRun.waitFor(() -> "Selected (2)".equals(count.getText().toString())));
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void signedInTheListIsReadFromTheCacheWithoutLoggingTheSessionToken() throws Exception {
		JSONDiskCache.getInstance().clearCache();
		String token = signIn();
		int all = get(API + "/department").getJSONArray("items").length();
		// Opens the picker twice after the cache was cleared, and the cache's log tag must then
		// have entries.
		for (int open = 0; open < 2; open++) {
			DepartmentFilterActivity a = Robolectric.buildActivity(DepartmentFilterActivity.class).setup().get();
			assertTrue(AppRun.waitFor(() -> ((ListView) a.findViewById(R.id.department_options)).getCount() == all));
		}
		assertTrue(ShadowLog.getLogsForTag("JSONDiskCache").size() > 0);
		// Every log line of any tag is scanned for the token, not only the cache's own lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}
	}
}
