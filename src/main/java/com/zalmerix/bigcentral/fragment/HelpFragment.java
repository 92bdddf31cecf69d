package com.zalmerix.bigcentral.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.adapter.CategoryArrayAdapter;

import java.util.ArrayList;

/**
 * Help Fragment : display categories Faq, Terms and Call Us
 *
 */
public class HelpFragment extends ContentFragment implements AdapterView.OnItemClickListener {

	/**
	 * Enregistrement du TAG.
	 */
	public static final String TAG = HelpFragment.class.getSimpleName();

	protected View mLayout;

	private ListView mList;

	private CategoryArrayAdapter mAdapter;

	/**
	 * Create a default instance with default arguments.
	 * @return new HelpFragment instance
	 */
	public static HelpFragment newInstance() {

        return new HelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_help, container, false);

		getElements();
		setFonts();
		
		// Listener on list item
		mList.setOnItemClickListener(this);
		
		// Fill list with categories and affect adapter
		ArrayList<String> listItems = new ArrayList<String>();
		// The order of these three entries must match cases 0, 1 and 2 in onItemClick. Reordering
		// them changes what each row opens.
		listItems.add(getString(R.string.help_category_1));
		listItems.add(getString(R.string.help_category_2));
		listItems.add(getString(R.string.help_category_3));
		
		// The adapter is rebuilt each time the view is recreated, so it always follows the current
		// string resources.
		mAdapter = new CategoryArrayAdapter(getActivity(), listItems);
		mList.setAdapter(mAdapter);
		
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void getElements() {
		
		mList = (ListView) mLayout.findViewById(R.id.help_list);
	}

	@Override
	protected void setFonts() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		ContentActivity activity = (ContentActivity) getActivity();
		
		// Switch on list item position
		switch (position) {
			// Positions come straight from the fixed list built in onCreateView. Any other
			// position does nothing.
			case 0:
				// Switch to FaqFragment
				FaqFragment fragmentFaq = FaqFragment.newInstance();
				activity.addContentFragment(fragmentFaq, FaqFragment.TAG, true);
			break;
			
			case 1:
				// Switch to TermsFragment
				TermsFragment fragmentTerms = TermsFragment.newInstance();
				activity.addContentFragment(fragmentTerms, TermsFragment.TAG, true);
			break;
			
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
			// addresses. With no such app installed, the row does nothing.
			case 2:
				// Open email to call us
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "contact@support.example", null));
				if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null)
					getActivity().startActivity(emailIntent);
			break;

			default:
			break;
		}
		
	}

	@Override
	public void updateActionBar() {
		// Update actionbar
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_help));
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
