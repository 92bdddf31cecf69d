/*
 * Shows help questions in one of two modes chosen by its arguments. With no arguments it asks
 * FaqController for the list of Faq groups and fills the list later from the onFaqSuccess or
 * onFaqError callback. With a name and a JSON array of items, it parses the items itself and lists
 * them under a name header. Tapping a group pushes another FaqFragment built from that group's
 * items, and tapping an item pushes a FaqViewFragment, both through the hosting ContentActivity.
 * mIsFaqItem records the mode so that the click handler reads the matching adapter.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.FaqArrayAdapter;
import com.zalmerix.bigcentral.adapter.FaqItemsArrayAdapter;
import com.zalmerix.bigcentral.controllers.FaqController;
import com.zalmerix.bigcentral.models.Faq;
import com.zalmerix.bigcentral.models.FaqItem;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * FAQ Fragment : display all FAQs and FAQ items
 *
 */
public class FaqFragment extends ContentFragment implements AdapterView.OnItemClickListener, FaqController.FaqControllerView {

	/**
	 * Enregistrement du TAG.
	 */
	public static final String TAG = FaqFragment.class.getSimpleName();

	/**
	 * Argument keys; the presence of EXTRA_FAQ_ITEMS alone selects item mode in onActivityCreated.
	 */
	private static final String EXTRA_NAME = "ExtraName";
	private static final String EXTRA_FAQ_ITEMS = "ExtraFaqItems";

	protected View mLayout;

	private ListView mList;
	private ProgressBar mProgress;
	private TextView mTextError;

	private TextView mTextName;

	private FaqController mController;

	/**
	 * Each instance sets at most one of these: mAdapter in group mode after a successful load,
	 * mAdapterItems in item mode.
	 */
	private FaqArrayAdapter mAdapter;
	private FaqItemsArrayAdapter mAdapterItems;

	/**
	 * True once the arguments supplied items; onItemClick uses it to choose which adapter to read.
	 */
	private boolean mIsFaqItem;

	/**
	 * Create a new instance with default arguments.
	 * @return new FaqFragment instance
	 */
	public static FaqFragment newInstance() {

		return new FaqFragment();
	}
	
	/**
	 * Create a new instance with an FAQ items array.
	 * @param faqItems : JSON array of FAQ items to preload
	 * @return new FaqFragment instance
	 */
	public static FaqFragment newInstance(String name, String faqItems) {

		// Name and items travel as Bundle arguments, so they come back when the fragment is
		// recreated; the items stay raw JSON text until onActivityCreated parses them.
		FaqFragment f = new FaqFragment();

		Bundle b = new Bundle();
		b.putString(EXTRA_NAME, name);
		b.putString(EXTRA_FAQ_ITEMS, faqItems);
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_faq, container, false);

		// Views must be looked up before setFonts, which styles them.
		getElements();
		setFonts();

		mList.setOnItemClickListener(this);

		// Get instance of the controller
		mController = new FaqController(this);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fragment is created with FAQ items : load them
		if (getArguments() != null && getArguments().containsKey(EXTRA_FAQ_ITEMS)) {

			String faqItems = getArguments().getString(EXTRA_FAQ_ITEMS);
			String name = getArguments().getString(EXTRA_NAME);

			try {
				// The name header is made visible only in item mode, with the name upper-cased,
				// e.g. "Payments" becomes "PAYMENTS".
				mTextName.setText(name.toUpperCase());
				mLayout.findViewById(R.id.faq_name_container).setVisibility(View.VISIBLE);
				
				// Set before parsing, so the mode flag is already true if the JSON turns out to be
				// invalid.
				mIsFaqItem = true;

				JSONArray jsonArray = new JSONArray(faqItems);

				ArrayList<FaqItem> myFaqItems = FaqItem.constructFromJsonArray(jsonArray);

				mAdapterItems = new FaqItemsArrayAdapter(getActivity(), myFaqItems);
				mList.setAdapter(mAdapterItems);
				
				// Update background color
				mLayout.setBackgroundResource(R.color.background_activity);
				
				// Hide error and progress bar
				mTextError.setVisibility(View.GONE);
				mProgress.setVisibility(View.GONE);

			} catch (JSONException e) {
				// On a parse failure the trace is printed and no adapter is attached, so the
				// progress and error views keep their inflated state.
				e.printStackTrace();
			}
		}
		// Get all FAQs
		else
		{
			// Group mode: without a connection no request is made and the no-connection message
			// replaces the progress bar; otherwise the result arrives later through onFaqSuccess
			// or onFaqError.
			if (CommunicationUtility.isConnected(getActivity())) {
				mController.beginGetFaqs(getActivity());
			}
			else
			{
				mProgress.setVisibility(View.GONE);
				mLayout.setBackgroundResource(R.drawable.background_activity);
				mTextError.setText(getString(R.string.error_noconnection_page));
				mTextError.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void getElements() {
		mList = (ListView) mLayout.findViewById(R.id.faq_list);
		
		mTextName = (TextView) mLayout.findViewById(R.id.faq_name);
		
		mProgress = (ProgressBar) mLayout.findViewById(R.id.faq_list_progress);
		mTextError = (TextView) mLayout.findViewById(R.id.faq_list_error);
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		
		String fontBold = getString(R.string.font_bold);
		String fontDefault = getString(R.string.font_default);

		FontUtil.getInstance().setFont(mTextError, context, fontDefault, false);
		FontUtil.getInstance().setFont(mTextName, context, fontBold, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// FAQ item is clicked : open full FAQ item
		if (mIsFaqItem) {
			// position indexes straight into whichever adapter the current mode set on the list.
			FaqItem faqItem = mAdapterItems.getItem(position);
			
			ContentFragment fragment = FaqViewFragment.newInstance(faqItem.getTitle(), faqItem.getDescription());
			((ContentActivity)getActivity()).addContentFragment(fragment, FaqViewFragment.TAG, true);
		}
		else
		{
			// Get clicked FAQ object
			Faq faq = mAdapter.getItem(position);
			
			// Open a FaqFragment with the embedded FAQ items
			ContentFragment fragment = FaqFragment.newInstance(faq.getName(), faq.getFaqItems());
			((ContentActivity)getActivity()).addContentFragment(fragment, TAG, true);
		}
	}

	/**
	 * Both modes share the same FAQ title; the group name appears only in the in-page header.
	 */
	@Override
	public void updateActionBar() {
		// Update actionbar
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_faq));
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * Called by FaqController after beginGetFaqs succeeds; swaps the progress bar for the filled
	 * group list and uses the color background.
	 */
	@Override
	public void onFaqSuccess(ArrayList<Faq> faqs) {
		// Hide progress bar
		mProgress.setVisibility(View.GONE);
		
		// Update background color
		mLayout.setBackgroundResource(R.color.background_activity);
		
		// Hide error
		mTextError.setVisibility(View.GONE);
		
		// Create adapter and affect it to list
		mAdapter = new FaqArrayAdapter(getActivity(), faqs);
		mList.setAdapter(mAdapter);
	}
	
	/**
	 * Shows the controller's message with the drawable background, the same look as the
	 * no-connection case.
	 */
	@Override
	public void onFaqError(String error) {
		// Hide progress bar
		mProgress.setVisibility(View.GONE);
		
		// Update background color
		mLayout.setBackgroundResource(R.drawable.background_activity);
		
		// Display error
		mTextError.setText(error);
		mTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		
		// Lets the controller shut down with the fragment; the null check covers a fragment
		// destroyed before onCreateView ran.
		if (mController != null) {
			mController.onDestroy();
		}
		
		super.onDestroy();
	}
}
