/*
 * Displays one FAQ entry. newInstance stores its title and description as arguments, onCreateView
 * inflates and styles the two text views, and onActivityCreated copies the arguments into them
 * with the title upper-cased. The fragment keeps no other state.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * FAQ View Fragment : display a FAQ item
 */
public class FaqViewFragment extends ContentFragment {

	/**
	 * Enregistrement du TAG.
	 */
	public static final String TAG = FaqViewFragment.class.getSimpleName();

	/**
	 * Keys shared by newInstance and onActivityCreated; both must match for the text to appear.
	 */
	private static final String EXTRA_TITLE = "ExtraTitle";
	private static final String EXTRA_DESCRIPTION = "ExtraDescription";

	private View mLayout;

	private TextView mTextTitle;
	private TextView mTextDescription;

	/**
	 * Create a new instance with an FAQ item.
	 * @param title of FAQ item
	 * @param description of FAQ item
	 * @return new instance of FaqViewFragment
	 */
	public static FaqViewFragment newInstance(String title, String description) {

		// The arguments are the only source of content, so instances must come from this factory
		// for onActivityCreated to find them.
		FaqViewFragment fragment = new FaqViewFragment();

		Bundle b = new Bundle();
		b.putString(EXTRA_TITLE, title);
		b.putString(EXTRA_DESCRIPTION, description);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_faq_view, container, false);

		// Views are looked up first because setFonts styles them.
		getElements();
		setFonts();

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Get arguments
		String title = getArguments().getString(EXTRA_TITLE);
		String description = getArguments().getString(EXTRA_DESCRIPTION);
		
		// Update text content
		mTextTitle.setText(title.toUpperCase());
		mTextDescription.setText(description);
	}

	@Override
	protected void getElements() {
		mTextTitle = (TextView) mLayout.findViewById(R.id.faq_view_title);
		mTextDescription = (TextView) mLayout.findViewById(R.id.faq_view_description);
	}

	@Override
	protected void setFonts() {
		Context context = getActivity();
		
		String fontBold = getString(R.string.font_bold);
		String fontDefault = getString(R.string.font_default);

		// The title gets the bold font and the description the default one, both named by string
		// resources.
		FontUtil.getInstance().setFont(mTextTitle, context, fontBold, false);
		FontUtil.getInstance().setFont(mTextDescription, context, fontDefault, false);
	}

	@Override
	public void updateActionBar() {
		// Update actionbar
		ContentActivity activity = (ContentActivity) getActivity();
		// Same title as FaqFragment, so the action bar reads the same across the FAQ screens.
		ActionBarFragment actionBar = activity.getActionBarFragment();
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_faq));
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
