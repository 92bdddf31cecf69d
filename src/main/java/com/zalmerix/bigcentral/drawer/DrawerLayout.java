/*
 * Slides this content layout right to uncover a menu view behind it, while the menu moves a
 * quarter of its width into place. onInterceptTouchEvent claims a gesture when the drawer is open,
 * when the touch starts on the open button, or when it starts in a left-edge gutter below the
 * action bar. onTouchEvent then moves both views at half the finger's speed. On release it opens
 * or closes the drawer from the gesture's time and distance. setDrawerMenuView,
 * setDrawerOpenButton and setListener must be called before any touch or open(), since those paths
 * use the views and the listener directly.
 */
package com.zalmerix.bigcentral.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zalmerix.bigcentral.R;

public class DrawerLayout extends RelativeLayout {
	private static final float MENU_DRAG_TOLERANCE = 4;
    /**
     * A slow release on an open drawer closes it only past this much raw leftward drag, in pixels.
     * In the menu offset formula it cancels out.
     */
    private static final float DRAG_TOLERANCE = 100.0f;
    /**
     * Finger movement is halved before it moves the content, so a 200 px drag shifts it 100 px.
     */
    private static final float DRAG_DAMPEN = 2.0f;
    /**
     * A release sooner than this many milliseconds after ACTION_DOWN counts as a tap or flick.
     */
    private static final long TOUCH_TIME_TOLERANCE = 750;
    private static final long GUTTER_SIZE = 80; // Width of area that can initiate drawer open.

    private boolean mIsOpen = false;
    private boolean mIsPeeking = false;
    private boolean mIsDraggingButton = false;

    private float mTouchX;
    /**
     * This is the finger's unscaled distance from ACTION_DOWN, measured leftward while open and
     * rightward while closed.
     */
    private float mTouchDiff;
    private long mTouchTime;
    private long mTouchTimeDiff;

    /**
     * The menu sits this far left of zero when closed, which is mMenuWidth divided by
     * MENU_DRAG_TOLERANCE. Example: a 320 px menu gives 80, so the closed menu is at x = -80 and
     * reaches 0 when the content reaches 320.
     */
    private float mMenuStartX;
    private float mMenuWidth;
    private int mAnimationDuration;
    private int mShadowSize;
    private int mActionBarHeight;

    private View mViewMenu;
    private View mViewShadow;
    private View mViewOpenButton;

    private OnToggleListener mListener;

    public interface OnToggleListener {
        void onOpen();
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mAnimationDuration = getResources().getInteger(R.integer.animation_duration);
        mMenuWidth = getResources().getDimensionPixelSize(R.dimen.menu_width);
        mShadowSize = getContext().getResources().getDimensionPixelSize(R.dimen.shadow_size);
        mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        mMenuStartX = mMenuWidth / MENU_DRAG_TOLERANCE;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Returning true sends this event and the rest of the gesture to onTouchEvent instead of
    	// to the children.
    	boolean result = true;
    	
    	// The checks run in order: an open drawer takes every touch first, then the button, then
    	// the gutter. Anything else goes to the children.
    	if (mIsOpen)
            setShadow();
    	else if (isViewContains(mViewOpenButton, event.getRawX(), event.getRawY())) {
    		setShadow();
    		mIsDraggingButton = true;
    	}
        else if (event.getRawX() < GUTTER_SIZE && !mIsPeeking && event.getRawY() > mActionBarHeight) {
            setShadow();
            mIsPeeking = true;
        }
        else if (mIsPeeking)
            setShadow();
        else
        	result = super.onInterceptTouchEvent(event);
        
        return result;
    }
    
    /**
     * Compares raw screen coordinates with the view's on-screen box, edges included. Example: a 50
     * by 30 view at (10, 20) contains (60, 50) but not (60.5, 50).
     */
    private boolean isViewContains(View view, float rx, float ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h)
            return false;

        return true;
    }
    
    /**
     * Builds the shadow once, mShadowSize wide and full height, and adds it to the parent so it
     * can sit outside this layout, just left of its edge.
     */
    private void setShadow() {
        if (mViewShadow != null)
            return;

        mViewShadow = new View(getContext());
        LayoutParams params = new LayoutParams(mShadowSize, LayoutParams.MATCH_PARENT);
        mViewShadow.setLayoutParams(params);
        mViewShadow.setBackgroundResource(R.drawable.shadow_drawer);
        ((ViewGroup) getParent()).addView(mViewShadow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getRawX();
                mTouchDiff = 0;
                mTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // While open, a leftward drag of d puts the content at mMenuWidth - d/2. Example:
                // width 320 and a 100 px drag give 270.
                if (mIsOpen) {
                    mTouchDiff = mTouchX - event.getRawX();
                    float newX = mMenuWidth - (mTouchDiff / DRAG_DAMPEN);

                    if (mTouchDiff > 0 && newX > 0) {
                        setX(newX);
                        mViewMenu.setX(0.0f);
                        // This offset reduces to -(mMenuStartX - newX / 4). Example: width 320,
                        // mMenuStartX 80 and newX 160 give -40; newX 0 gives -80, and newX 320
                        // gives 0.
                        mViewMenu.setX(-(mMenuStartX - DRAG_TOLERANCE / mMenuWidth * newX * (mMenuStartX / DRAG_TOLERANCE)));
                    }
                    else if (newX < 0){
                        setX(0);
                        mViewMenu.setX(-mMenuStartX);
                    }
                    else {
                        setX(mMenuWidth);
                        mViewMenu.setX(0.0f);
                    }
                }
                else if (mIsPeeking || mIsDraggingButton) {
                    // While closed, a rightward drag of d puts the content at d/2, clamped from 0
                    // to mMenuWidth. Example: a 200 px drag gives 100.
                    mTouchDiff = event.getRawX() - mTouchX;
                    float newX =  mTouchDiff / DRAG_DAMPEN;

                    if (newX < mMenuWidth && newX >= 0) {
                        setX(newX);
                        mViewMenu.setX(-(mMenuStartX - DRAG_TOLERANCE / mMenuWidth * newX * (mMenuStartX / DRAG_TOLERANCE)));
                    }
                    else if (newX < 0){
                        setX(0);
                        mViewMenu.setX(-mMenuStartX);
                    }
                    else {
                    	setX(mMenuWidth);
                        mViewMenu.setX(0.0f);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchTimeDiff = System.currentTimeMillis() - mTouchTime;
                if (mIsOpen) {
                    // A quick release closes an open drawer whatever the distance. A slow one
                    // closes only after more than 100 px of raw leftward drag and otherwise
                    // animates back open.
                    if (mTouchTimeDiff < TOUCH_TIME_TOLERANCE)
                        close(true);
                    else {
                        if (mTouchDiff > DRAG_TOLERANCE)
                            close(true);
                        else
                            open();
                    }
                }
                else if (mIsDraggingButton && mTouchTimeDiff < TOUCH_TIME_TOLERANCE)
                	open();
                else if (mIsPeeking || mIsDraggingButton) {
                    // Here the raw rightward drag must reach 160 px to open; less than that snaps
                    // the drawer shut.
                    if (mTouchDiff < 160.0f)
                        close(true);
                    else
                        open();
                }
                break;
        }
        return true;
    }

    /**
     * ObjectAnimator's "x" property goes through this setter, so the shadow follows animated moves
     * too, with its right edge on this view's left edge.
     */
    @Override
    public void setX(float x) {
    	super.setX(x);
    	mViewShadow.setX(x - mShadowSize);
    }

    /**
     * Notifies the listener first, then animates both views from where they are now. A release
     * mid-drag therefore carries on smoothly to the content at mMenuWidth and the menu at 0.
     */
    public void open() {
        mListener.onOpen();
        setShadow();
        mIsOpen = true;
        mIsPeeking = false;
        mIsDraggingButton = false;

        Animator animationSet = new AnimatorSet();
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(this, "x", getX(), mMenuWidth);
        ObjectAnimator menuXAnimation = ObjectAnimator.ofFloat(mViewMenu, "x", mViewMenu.getX(), 0.0f);
        animationSet.setInterpolator(new DecelerateInterpolator());
        ((AnimatorSet) animationSet).playTogether(xAnimation, menuXAnimation);
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animationSet.setDuration(mAnimationDuration);
        animationSet.start();
    }

    /**
     * Every gesture flag is cleared before the views move back to 0 and the closed menu offset.
     */
    public void close(boolean animate) {
        mIsOpen = false;
        mIsPeeking = false;
        mIsDraggingButton = false;
        if (animate) {
            Animator animationSet = new AnimatorSet();
            ObjectAnimator xAnimation = ObjectAnimator.ofFloat(this, "x", getX(), 0);
            ObjectAnimator menuXAnimation = ObjectAnimator.ofFloat(mViewMenu, "x", mViewMenu.getX(), -mMenuStartX);
            animationSet.setInterpolator(new DecelerateInterpolator());
            ((AnimatorSet) animationSet).playTogether(xAnimation, menuXAnimation);
            animationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationSet.setDuration(mAnimationDuration);
            animationSet.start();
        } else {
        	setX(0);
            mViewMenu.setX(-mMenuStartX);
        }
    }
    
    public boolean isOpen() {
    	return mIsOpen;
    }

    /**
     * The menu goes to its closed offset at once; mMenuStartX is already set because initialize
     * runs in the constructor.
     */
    public void setDrawerMenuView(View view) {
        mViewMenu = view;
        mViewMenu.setX(-mMenuStartX);
    }
    
    public void setDrawerOpenButton(View view) {
        mViewOpenButton = view;
    }
    
    public void setListener(OnToggleListener listener) {
        mListener = listener;
    }

}
