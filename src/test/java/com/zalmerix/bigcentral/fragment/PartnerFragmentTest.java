/*
 * Follows the partner path. A partner list is added directly on top of the dashboard and compared
 * with the /partner API response. The first partner is then opened, and then its first related
 * job. Counts and texts come from the same endpoints, and DashboardFragmentTest.frames() runs
 * before each item click.
 */
package com.zalmerix.bigcentral.fragment;

import static com.zalmerix.bigcentral.fragment.DashboardFragmentTest.text;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.zalmerix.bigcentral.AppRun;
import com.zalmerix.bigcentral.AppTest;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.models.Entity;

public class PartnerFragmentTest extends AppTest {

	@Test
	public void partnerListOpensThePartnerWithItsJobsAndAJob() throws Exception {
		ContentActivity activity = DashboardFragmentTest.launch();
		activity.addContentFragment(PartnerListFragment.newInstance(), PartnerListFragment.TAG, true);
		AppRun.waitFor(() -> activity.findViewById(R.id.partner_list) != null);
		ListView partners = activity.findViewById(R.id.partner_list);
		// The expected row count is the length of the server's items array when the test runs.
		int count = get(API + "/partner").getJSONArray("items").length();
		assertTrue(AppRun.waitFor(() -> partners.getCount() == count));
		JSONObject first = get(API + "/partner").getJSONArray("items").getJSONObject(0);

		DashboardFragmentTest.frames();
		partners.performItemClick(partners.getChildAt(0), 0, 0);
		assertTrue(AppRun.waitFor(() -> activity.getCurrentContentFragment() instanceof PartnerFragment));
		View page = activity.getCurrentContentFragment().getView();
		ListView jobs = page.findViewById(R.id.partner_related);
		int header = jobs.getHeaderViewsCount();
		// The partner's related jobs are the items at the feed URL given in the partner's JSON;
		// header rows are subtracted from the list count before comparing.
		int feed = get(first.getString("feed")).getJSONArray("items").length();
		// Also waits for the video player view, so the page is complete before its header texts
		// are read.
		assertTrue(AppRun.waitFor(() -> jobs.getCount() - header == feed && page.findViewById(R.id.video_player) != null));
		// The name is expected upper-cased in the default locale, while the description must
		// appear unchanged.
		assertEquals(first.getString("name").toUpperCase(), text(page, R.id.partner_header_title));
		assertEquals(first.getString("description"), text(page, R.id.partner_header_description));

		// The first job sits right after the header rows.
		Entity job = (Entity) jobs.getItemAtPosition(header);
		DashboardFragmentTest.frames();
		jobs.performItemClick(jobs.getChildAt(header), header, 0);
		assertTrue(DashboardFragmentTest.showsEntity(activity, job.getTitle()));
	}
}
