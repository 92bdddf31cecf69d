/*
 * Inflates the action bar layout and hands its title, logo and buttons to the content screens that
 * configure it. Every view field is assigned in onCreateView, so no other method can be called
 * before the view exists. The shown content fragments call reset and then setTitle; setType,
 * setActionImage and the button getters adjust it further. The title and the logo take turns: a
 * non-empty title hides the logo and an empty one brings it back.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.util.FontUtil;

public class ActionBarFragment extends Fragment
{	
	/**
	 * These values are read only by setType, which has a case for TYPE_DEFAULT and TYPE_DIALOG;
	 * TYPE_COMMENTS, or any other value, changes nothing there.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_DIALOG = 1;
	public static final int TYPE_COMMENTS = 2;
	
	private ImageButton mButtonAction;	
	private ImageButton mButtonCancel;	
	private ImageButton mButtonClose;	
	private ImageButton mButtonMenu;	
	private ImageButton mButtonOkay;
	private ImageView mImageLogo;
	private TextView mTextTitle;

	private ViewGroup mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false, so the container only supplies layout parameters and the returned
		// view is attached by the fragment manager.
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_actionbar, container, false);
		
		getElements();		
		setFonts();
		
		return mLayout;
	}
	
	private void getElements()
	{
		mTextTitle = (TextView) mLayout.findViewById(R.id.actionbar_title);
		mImageLogo = (ImageView) mLayout.findViewById(R.id.actionbar_logo);
		mButtonAction = (ImageButton) mLayout.findViewById(R.id.actionbar_button_action);
		mButtonCancel = (ImageButton) mLayout.findViewById(R.id.actionbar_button_cancel);
		mButtonClose = (ImageButton) mLayout.findViewById(R.id.actionbar_button_close);
		mButtonMenu = (ImageButton) mLayout.findViewById(R.id.actionbar_button_menu);
		mButtonOkay = (ImageButton) mLayout.findViewById(R.id.actionbar_button_okay);
	}
	
	/**
	 * Puts the bar back to its default state, where only the menu button and the logo are visible.
	 * The action button's listener is cleared so that a handler set by the previous screen does
	 * not fire on the next one.
	 */
	public void reset()
	{
		mButtonAction.setVisibility(View.GONE);
		mButtonCancel.setVisibility(View.GONE);
		mButtonClose.setVisibility(View.GONE);
		mButtonMenu.setVisibility(View.VISIBLE);
		mButtonOkay.setVisibility(View.GONE);
		mTextTitle.setVisibility(View.GONE);
		mImageLogo.setVisibility(View.VISIBLE);
		
		mButtonAction.setOnClickListener(null);
	}

	private void setFonts()
	{
		Context context = getActivity();
		String font = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTextTitle, context, font, false);
	}
	
	public void setTitle(String title)
	{
		// A null or empty title falls back to showing the logo instead.
		if (title != null && !title.isEmpty())
		{
			mTextTitle.setText(title);
			mTextTitle.setVisibility(View.VISIBLE);
			mImageLogo.setVisibility(View.GONE);
		}
		else
		{
			mTextTitle.setVisibility(View.GONE);
			mImageLogo.setVisibility(View.VISIBLE);
		}
	}
	
	public void setType(int type)
	{
		// setType only turns buttons on and never hides any. To get exactly the buttons of one
		// type, call reset first; types without a case are ignored.
		switch (type)
		{
			case TYPE_DEFAULT:
				mButtonMenu.setVisibility(View.VISIBLE);
				break;
			case TYPE_DIALOG:
				mButtonCancel.setVisibility(View.VISIBLE);
				mButtonAction.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public ImageButton getButtonAction()
	{
		return mButtonAction;
	}
	
	public ImageButton getButtonCancel()
	{
		return mButtonCancel;
	}
	
	public ImageButton getButtonClose()
	{
		return mButtonClose;
	}
	
	public ImageButton getButtonMenu()
	{
		return mButtonMenu;
	}
	
	public ImageButton getButtonOkay()
	{
		return mButtonOkay;
	}

	public void setActionImage(int resouceId) 
	{
		// Resource id 0 means no image, and the action button is then hidden rather than left with
		// its old icon.
		if (resouceId != 0)
		{
			mButtonAction.setImageResource(resouceId);
			mButtonAction.setVisibility(View.VISIBLE);
		}
		else
		{
			mButtonAction.setVisibility(View.GONE);
		}
	}
}
