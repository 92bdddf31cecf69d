/*
 * Turns sideways drags on a ListView's rows into swipe-to-dismiss. The fields carry one gesture's
 * state between events: ACTION_DOWN records the row, position, start x and time without consuming
 * the event, ACTION_MOVE becomes a swipe once past the touch slop, and ACTION_UP or ACTION_CANCEL
 * goes to endSwipe, which clears that state and either reports the position or cancels the row's
 * drag.
 */
package com.zalmerix.bigcentral.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a row of a ListView be swiped sideways to dismiss it. While the finger drags, the row's
 * tag (its view holder) follows through OnDismissDrag; a swipe past half the row's width, or a
 * fling, dismisses the row, and anything shorter is cancelled.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissListener {
		/**
		 * @param reverseSortedPositions the dismissed positions, highest first
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	public interface OnDismissDrag {
		void onMove(float x, View view);

		void onCancel();
	}

	private final ListView mListView;
	private final OnDismissListener mListener;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private boolean mEnabled = true;

	private View mDownView;
	private int mDownPosition;
	private float mDownX;
	private long mDownTime;
	private boolean mSwiping;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissListener listener) {
		mListView = listView;
		mListener = listener;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		mSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownView = null;
				mSwiping = false;
				if (!mEnabled) {
					return false;
				}
				int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				if (position != ListView.INVALID_POSITION) {
					// Child views are indexed from the first visible row: position 12 with row 10
					// at the top gives child 2.
					mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
					// Headers are taken off, so with one header position 12 is reported as 11; a
					// header row itself gives a negative value.
					mDownPosition = position - mListView.getHeaderViewsCount();
					mDownX = event.getRawX();
					mDownTime = event.getEventTime();
				}
				return false;

			case MotionEvent.ACTION_MOVE:
				if (mDownView == null) {
					return false;
				}
				float deltaX = event.getRawX() - mDownX;
				if (!mSwiping && Math.abs(deltaX) > mSlop) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);
					// the list stops scrolling and pressing the row
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					if (mDownView.getTag() instanceof OnDismissDrag) {
						((OnDismissDrag) mDownView.getTag()).onMove(deltaX, mDownView);
					}
					// Consuming the move keeps the list from scrolling under the swiped row.
					return true;
				}
				return false;

			case MotionEvent.ACTION_UP:
				// A tap or a scroll that never passed the slop is left to the list, so row clicks
				// still work.
				if (mDownView == null || !mSwiping) {
					mDownView = null;
					return false;
				}
				float distance = Math.abs(event.getRawX() - mDownX);
				long duration = Math.max(1, event.getEventTime() - mDownTime);
				float velocity = distance * 1000f / duration;
				// Dismisses past half the row's width, or on a fast fling past a quarter: on a 360
				// px row 200 px always dismisses, and 100 px in 50 ms (2000 px/s) does when that
				// beats the minimum fling velocity.
				boolean dismiss = distance > mDownView.getWidth() / 2f
						|| (velocity > mMinFlingVelocity && distance > mDownView.getWidth() / 4f);
				endSwipe(dismiss);
				return true;

			case MotionEvent.ACTION_CANCEL:
				if (mDownView != null && mSwiping) {
					endSwipe(false);
				}
				mDownView = null;
				return false;

			default:
				return false;
		}
	}

	private void endSwipe(boolean dismiss) {
		View view = mDownView;
		mDownView = null;
		mSwiping = false;
		// A header row, with its negative position, falls through to onCancel even on a dismissing
		// swipe.
		if (dismiss && mDownPosition >= 0) {
			mListener.onDismiss(mListView, new int[] { mDownPosition });
		} else if (view.getTag() instanceof OnDismissDrag) {
			((OnDismissDrag) view.getTag()).onCancel();
		}
	}
}
