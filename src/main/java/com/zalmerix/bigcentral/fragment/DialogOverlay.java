/*
 * Shows one full-screen overlay with a loading spinner, or a success or error icon, plus an
 * optional message. The static show methods look it up by TAG in the given FragmentManager. The
 * first time, they add it over android.R.id.content; after that, they reconfigure the existing
 * instance through setType and show it again. Type, message and lightbox flag travel in the
 * arguments bundle to onActivityCreated, which applies them once the views exist. Success and
 * error overlays hide themselves after a delay and close on a tap; a loading overlay stays until
 * hide(FragmentManager) is called.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.util.FontUtil;

/**
 * Dialog overlay, show a box with an icon at the center of the screen and
 * a text below. When cancelable, clicking anywhere on the screen makes it
 * disappear.
 * 
 */
public class DialogOverlay extends Fragment implements OnClickListener {
	/**
	 * Used as the fragment tag, so every static helper finds and reuses the same overlay in a
	 * given FragmentManager.
	 */
	private static final String TAG = DialogOverlay.class.getSimpleName();

	/*******************************************
	 * Constants
	 ********************************************/
	// Types available
	public enum NotificationTypes {
		/**
		 * The bundle stores the ordinal and reads it back with values(), so the argument decoding
		 * relies on this declaration order.
		 */
		ERROR, LOADING, SUCCESS
	}

	// Arguments
	private static final String EXTRA_TYPE = "Type";
	private static final String EXTRA_MSG = "Msg";
	private static final String EXTRA_LIGHTBOX = "LightBox";

	// Hiding delay by type
	public static final int HIDE_DELAY = 2000;
	private static final int HIDE_DELAY_ERROR = 3000;

	/*******************************************
	 * Variables
	 ********************************************/
	private NotificationTypes mType;
	/**
	 * True only for SUCCESS and ERROR; onClick checks it, so taps do not close a loading overlay.
	 */
	private boolean mCancelable;
	/**
	 * Holds the pending auto-hide; delayHide clears it before posting a new one.
	 */
	private Handler mHandler = new Handler();
	private ViewGroup mLayout;
	private String mMessage;
	private ProgressBar mProgress;
	private ImageView mImageIcon;
	private TextView mText;
	private LinearLayout mLayoutContainer;
	/**
	 * Margin in pixels for the centred container; read in onCreateView, before setType is first
	 * called from onActivityCreated.
	 */
	private int mPadding;

	public static DialogOverlay newInstance(NotificationTypes type, String msg, boolean lightBox) {
		DialogOverlay fragment = new DialogOverlay();

		Bundle bundle = new Bundle();
		// Stored as an int because the enum is rebuilt from its ordinal in onActivityCreated.
		bundle.putInt(EXTRA_TYPE, type.ordinal());
		bundle.putString(EXTRA_MSG, msg);
		bundle.putBoolean(EXTRA_LIGHTBOX, lightBox);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_notification_overlay, container, false);
		getElements();
		setFonts();
		setListeners();

		mPadding = getResources().getDimensionPixelSize(R.dimen.padding);
		return mLayout;
	}

	private void setListeners() {
		mLayout.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applied here rather than in onCreateView so the views and mPadding are already set.
		setType(NotificationTypes.values()[getArguments().getInt(EXTRA_TYPE)], getArguments().getString(EXTRA_MSG), getArguments().getBoolean(EXTRA_LIGHTBOX));
	}

	/**
	 * Find and fill all the elements from the layout
	 */
	private void getElements() {
		mImageIcon = (ImageView) mLayout.findViewById(R.id.notification_icon);
		mText = (TextView) mLayout.findViewById(R.id.notification_text);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.notification_progress);
		mLayoutContainer = (LinearLayout) mLayout.findViewById(R.id.notification_container);
	}

	/**
	 * Set the fonts to the right elements
	 */
	private void setFonts() {
		Context context = getActivity();
		FontUtil.getInstance().setFont(mText, context, getString(R.string.font_default), false);
	}

	/**
	 * Set the type of notification
	 * 
	 * @param type
	 * @param msg
	 * @param lightBox
	 */
	public void setType(NotificationTypes type, String msg, boolean lightBox) {
		mType = type;
		mMessage = msg;

		// All three types centre the container with the same margins; they differ in icon,
		// spinner, whether a tap closes the overlay, and whether it auto-hides.
		switch (mType) {
		case SUCCESS:
			mImageIcon.setVisibility(View.VISIBLE);
			mImageIcon.setImageResource(R.drawable.notification_success);
			mCancelable = true;
			mProgress.setVisibility(View.GONE);
			// The full-screen layout is clickable in every type, so it receives taps over the
			// whole screen even while loading.
			mLayout.setClickable(true);
			delayHide(HIDE_DELAY);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(mPadding, mPadding, mPadding, mPadding);
			mLayoutContainer.setLayoutParams(params);
			break;
		case ERROR:
			mImageIcon.setVisibility(View.VISIBLE);
			mImageIcon.setImageResource(R.drawable.notification_error);
			mCancelable = true;
			mProgress.setVisibility(View.GONE);
			mLayout.setClickable(true);
			delayHide(HIDE_DELAY_ERROR);

			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(mPadding, mPadding, mPadding, mPadding);
			mLayoutContainer.setLayoutParams(params);
			break;
		case LOADING:
			mImageIcon.setVisibility(View.GONE);
			mCancelable = false;
			mProgress.setVisibility(View.VISIBLE);
			mLayout.setClickable(true);

			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(mPadding, mPadding, mPadding, mPadding);
			mLayoutContainer.setLayoutParams(params);
			break;
		default:
			break;
		}

		// The message must be non-null; the short showLoading overload passes an empty string,
		// which hides the text view entirely.
		if (!mMessage.isEmpty()) {
			mText.setVisibility(View.VISIBLE);
			mText.setText(mMessage);
		} else {
			mText.setVisibility(View.GONE);
		}

		// With lightBox the whole screen is dimmed with black_overlay; otherwise only the centred
		// box is drawn.
		if (lightBox) {
			mLayout.setBackgroundColor(getResources().getColor(R.color.black_overlay));
		} else {
			mLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	@Override
	public void onClick(View v) {
		if (mCancelable) {
			hide();
		}
	}

	/**
	 * Hide the container and its content
	 */
	private void hide() {
		// The delayed hide can fire after the fragment is detached or already hidden; these checks
		// skip the transaction in those states.
		if ((getActivity() != null) && (isAdded()) && (!isRemoving()) && (isVisible())) {
			getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	/**
	 * Show the loading notification overlay
	 * 
	 * @param fragmentManager
	 * @param lightBox
	 *            Is there a black overlay in background
	 */
	public static void showLoading(FragmentManager fragmentManager, boolean lightBox) {
		showLoading(fragmentManager, lightBox, "");
	}

	/**
	 * Show the loading notification overlay with a message to display
	 * 
	 * @param fragmentManager
	 * @param lightBox
	 *            Is there a black overlay in background
	 * @param msg
	 *            Message to display
	 */
	public static void showLoading(FragmentManager fragmentManager, boolean lightBox, String msg) {
		// A found overlay is reused and switched to LOADING in place, then shown again, since it
		// may have been hidden earlier.
		DialogOverlay notificationOverlay = (DialogOverlay) fragmentManager.findFragmentByTag(TAG);

		if (notificationOverlay == null) {
			notificationOverlay = DialogOverlay.newInstance(NotificationTypes.LOADING, msg, lightBox);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(android.R.id.content, notificationOverlay, TAG);
			fragmentTransaction.commit();
		} else {
			notificationOverlay.setType(NotificationTypes.LOADING, msg, lightBox);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(notificationOverlay);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Hide the notification overlay
	 * 
	 * @param fragmentManager
	 */
	public static void hide(FragmentManager fragmentManager) {
		// Safe to call when nothing was ever shown: with no overlay under TAG, nothing happens.
		if (fragmentManager != null) {
			DialogOverlay notificationOverlay = (DialogOverlay) fragmentManager.findFragmentByTag(TAG);

			if (notificationOverlay != null) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.hide(notificationOverlay);
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * Show the error notification overlay
	 * 
	 * @param fragmentManager
	 * @param msg
	 *            Message to display
	 */
	public static void showError(FragmentManager fragmentManager, String msg) {
		if (fragmentManager != null) {
			DialogOverlay notificationOverlay = (DialogOverlay) fragmentManager.findFragmentByTag(TAG);

			if (notificationOverlay == null) {
				notificationOverlay = DialogOverlay.newInstance(NotificationTypes.ERROR, msg, false);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(android.R.id.content, notificationOverlay, TAG);
				fragmentTransaction.commit();
			} else {
				notificationOverlay.setType(NotificationTypes.ERROR, msg, false);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.show(notificationOverlay);
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * Show the success notification overlay
	 * 
	 * @param fragmentManager
	 * @param msg
	 *            Message to display
	 */
	public static void showSuccess(FragmentManager fragmentManager, String msg) {
		if (fragmentManager != null) {
			DialogOverlay notificationOverlay = (DialogOverlay) fragmentManager.findFragmentByTag(TAG);

			if (notificationOverlay == null) {
				notificationOverlay = DialogOverlay.newInstance(NotificationTypes.SUCCESS, msg, false);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(android.R.id.content, notificationOverlay, TAG);
				fragmentTransaction.commit();
			} else {
				notificationOverlay.setType(NotificationTypes.SUCCESS, msg, false);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.show(notificationOverlay);
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * Hide the overlay after a specific amount of time
	 * 
	 * @param delay
	 *            The amount of time before hiding the container
	 */
	private void delayHide(int delay) {
		// An earlier message's pending hide is dropped, so it cannot hide this one early.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The type is checked when the timer fires, so a success overlay switched to
				// LOADING before its delay ends stays visible.
				if ((mType == NotificationTypes.ERROR) || (mType == NotificationTypes.SUCCESS)) {
					hide();
				}
			}
		}, delay);
	}

}
