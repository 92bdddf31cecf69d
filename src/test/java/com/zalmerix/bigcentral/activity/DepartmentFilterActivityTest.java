package com.zalmerix.bigcentral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.models.Department;

public class DepartmentFilterActivityTest extends AppTest {

	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Department) list.getAdapter().getItem(i)).getNo());
		return out;
	}

	private static DepartmentFilterActivity open(Intent intent) {
		DepartmentFilterActivity a = Robolectric.buildActivity(DepartmentFilterActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.department_options);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 0));
		return a;
	}

	@Test
	public void listsFiltersSelectsCountsAndHandsBackTheChecked() throws Exception {
		DepartmentFilterActivity a = open(new Intent());
		ListView list = (ListView) a.findViewById(R.id.department_options);
		Button selected = (Button) a.findViewById(R.id.department_selected);
		assertEquals(get(API + "/department").getJSONArray("items").length(), list.getAdapter().getCount());
		assertEquals("Selected (0)", selected.getText().toString());

		((EditText) a.findViewById(R.id.department_search)).setText("calv");
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("14"), shown(list));
		list.performItemClick(null, 0, 0);
		assertEquals("Selected (1)", selected.getText().toString());

		((EditText) a.findViewById(R.id.department_search)).setText("");
		AppRun.waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 0, 0);
		assertEquals("Selected (2)", selected.getText().toString());
		selected.performClick();
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("01", "14"), shown(list));
		a.findViewById(R.id.department_all).performClick();
		AppRun.waitFor(() -> list.getAdapter().getCount() > 2);

		a.getActionBarFragment().getButtonAction().performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<Department> back = shadowOf(a).getResultIntent().getParcelableArrayListExtra("departments");
		assertEquals(2, back.size());
		assertEquals("Calvados", back.get(1).getValue());
	}

	@Test
	public void thosePassedInComeCheckedAndCancelHandsNothingBack() {
		DepartmentFilterActivity first = open(new Intent());
		((ListView) first.findViewById(R.id.department_options)).performItemClick(null, 1, 1);
		first.getActionBarFragment().getButtonAction().performClick();
		ArrayList<Department> chosen = shadowOf(first).getResultIntent().getParcelableArrayListExtra("departments");

		DepartmentFilterActivity again = open(new Intent().putParcelableArrayListExtra("departments", chosen));
		assertEquals("Selected (1)", ((Button) again.findViewById(R.id.department_selected)).getText().toString());
		again.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
