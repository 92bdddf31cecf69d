/*
 * Shows the terms and conditions from an HTML file bundled in the app's assets inside a WebView,
 * with the action bar titled for the terms. onCreateView inflates the layout, finds the WebView
 * through getElements and loads the asset URL; the fragment keeps no other state.
 */
package com.zalmerix.bigcentral.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;

public class TermsFragment extends ContentFragment {
	public final static String TAG = TermsFragment.class.getSimpleName();
	private static final String TERMS_URL = "file:///android_asset/html/termsandconditions.html";

	private WebView mWebView;
	protected View mLayout;
	
	public static TermsFragment newInstance() {
		return new TermsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_terms, container, false);
		
 		getElements();
 		setFonts();
 		
		// Must follow getElements, which assigns mWebView.
		mWebView.loadUrl(TERMS_URL);
 		
        return mLayout;
	}
			
    @Override
    protected void getElements() {
		mWebView = (WebView) mLayout.findViewById(R.id.terms_webview);
    }
    
    @Override
	protected void setFonts() {
	}

	@Override
	public void updateActionBar() {
		ContentActivity activity = (ContentActivity) getActivity();
		ActionBarFragment actionBar = activity.getActionBarFragment();
		
		actionBar.reset();
		actionBar.setTitle(getString(R.string.title_terms));
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
