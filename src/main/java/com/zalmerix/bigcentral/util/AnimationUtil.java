package com.zalmerix.bigcentral.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalmerix.bigcentral.R;

/**
 * Basic utility setup for some animations
 * 
 */

public class AnimationUtil {
	
	/**
	 * Runs only for a GONE view, or a VISIBLE view whose alpha is 0, and only with a context; a
	 * view already shown at any other alpha is left unchanged.
	 */
	public static void fadeIn(Context context, final View view) {
		if ((view.getVisibility()==View.GONE
				|| (view.getVisibility()==View.VISIBLE
						&& view.getAlpha()==0))
				&& context!=null
				&& context.getResources()!=null) {
			ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			fadeAnimation.setInterpolator(new DecelerateInterpolator());
			fadeAnimation.setDuration(context.getResources().getInteger(R.integer.animation_duration));
			// Made visible before the animation starts so the fade from alpha 0 is seen; a GONE
			// view would animate unseen.
			view.setVisibility(View.VISIBLE);
			fadeAnimation.start();
			
		}
	}
	
	/**
	 * Only a VISIBLE view is faded; it ends GONE, which lets fadeIn pick it up again.
	 */
	public static void fadeOut(Context context, final View view) {
		if (view.getVisibility()==View.VISIBLE && context!=null && context.getResources()!=null) {
			ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
			fadeAnimation.setInterpolator(new DecelerateInterpolator());
			fadeAnimation.setDuration(context.getResources().getInteger(R.integer.animation_duration));
			
			fadeAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				// Android also calls onAnimationEnd after a cancel, so a cancelled fade still
				// leaves the view GONE.
				@Override
				public void onAnimationEnd(Animator animation) {
					// Done animating, hide view
					view.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			fadeAnimation.start();
	
		}
	}
}
