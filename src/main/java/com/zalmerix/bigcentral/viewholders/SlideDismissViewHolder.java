package com.zalmerix.bigcentral.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.views.SwipeDismissListViewTouchListener;

/**
 * Subclasses must assign mTextClear and mLayoutRowSlide before any drag callback; this constructor
 * leaves them null.
 */
public abstract class SlideDismissViewHolder extends BaseViewHolder implements SwipeDismissListViewTouchListener.OnDismissDrag {
    
    private float mDragStart;
    private int mAnimationDuration;
    private static final float DRAG_DAMPEN = 2f;
    protected TextView mTextClear;
    protected ViewGroup mLayoutRowSlide;

    public SlideDismissViewHolder(View viewRow, Context context) {
        super();
        mAnimationDuration = context.getResources().getInteger(R.integer.animation_duration);
        mDragStart = context.getResources().getDimensionPixelSize(R.dimen.drag_start);
    }
    
    @Override
    public void onMove(float x, View view) {
        // The row moves half as far as the finger.
        mLayoutRowSlide.setX(x / DRAG_DAMPEN);
        // Slide the clear label in from mDragStart towards 0 as the drag reaches a third of the row width
        final float offset = 100 / (view.getWidth() / 3f) * Math.abs(x) * (mDragStart / 100) ;
        // Example: width 300 px, mDragStart 60 px, x = -50 gives offset = 100 / 100 * 50 * 0.6 = 30, so
        // the label sits at 30 px. From |x| = 100 it stays at 0.
        final float deleteFieldPosition = mDragStart - offset;
        if (deleteFieldPosition > 0) {
            mTextClear.setX(deleteFieldPosition);
        } else {
            mTextClear.setX(0);
        }
    }
    
    @Override
    public void onCancel() {
        // Animates back, while resetDrag snaps both views back at once.
        mLayoutRowSlide.animate().translationX(0f).setDuration(mAnimationDuration);
        mTextClear.animate().translationX(mDragStart).setDuration(mAnimationDuration);
    }
    
    protected void resetDrag() {
        mLayoutRowSlide.setX(0);
        mTextClear.setX(mDragStart);
    }
    
}
