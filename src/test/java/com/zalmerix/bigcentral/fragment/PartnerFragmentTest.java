package com.zalmerix.bigcentral.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Partner;

public class PartnerFragmentTest extends AppTest {

	@Test
	public void partnerListOpensThePartnerWithItsJobsAndAJob() throws Exception {
		ContentActivity activity = DashboardFragmentTest.launch();
		activity.addContentFragment(PartnerListFragment.newInstance(), PartnerListFragment.TAG, true);
		AppRun.waitFor(() -> activity.findViewById(R.id.partner_list) != null);
		ListView partners = activity.findViewById(R.id.partner_list);
		assertTrue(AppRun.waitFor(() -> partners.getAdapter().getCount() > 0));
		JSONObject first = get(API + "/partner").getJSONArray("items").getJSONObject(0);
		assertEquals(get(API + "/partner").getJSONArray("items").length(), partners.getAdapter().getCount());

		DashboardFragmentTest.frames();
		partners.performItemClick(partners.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof PartnerFragment));
		PartnerFragment partner = (PartnerFragment) activity.getCurrentContentFragment();
		View page = partner.getView();
		ListView jobs = page.findViewById(R.id.partner_related);
		assertTrue(AppRun.waitFor(() -> jobs.getCount() > jobs.getHeaderViewsCount()));
		String name = first.getString("name").toUpperCase();
		assertTrue(AppRun.waitFor(() -> name
				.equals(((TextView) page.findViewById(R.id.partner_header_title)).getText().toString())));
		assertEquals(first.getString("description"),
				((TextView) page.findViewById(R.id.partner_header_description)).getText().toString());
		assertEquals(((Partner) partners.getAdapter().getItem(0)).getFeed(), first.getString("feed"));
		assertEquals(get(first.getString("feed")).getJSONArray("items").length(),
				jobs.getCount() - jobs.getHeaderViewsCount());
		if (first.has("video")) {
			assertTrue(AppRun.waitFor(() -> activity.getSupportFragmentManager()
					.findFragmentByTag(VideoPlayerFragment.TAG) != null));
		}

		int position = jobs.getHeaderViewsCount();
		Entity job = (Entity) jobs.getItemAtPosition(position);
		DashboardFragmentTest.frames();
		jobs.performItemClick(jobs.getChildAt(position), position, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof EntityFragment));
		View detail = activity.getCurrentContentFragment().getView();
		assertTrue(AppRun.waitFor(() -> (job.getTitle().toUpperCase() + ":")
				.equals(((TextView) detail.findViewById(R.id.entity_title)).getText().toString())));
	}
}
