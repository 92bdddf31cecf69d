/*
 * Shows a how-to popup before video recording. onCreateView inflates the layout, caches the back
 * layer, content panel and checkbox, applies fonts and routes the continue button and checkbox
 * events back to this fragment. Once the activity exists, onActivityCreated animates the popup in:
 * the back layer's color moves from transparent to an overlay color while the content panel slides
 * up from the bottom of the screen and fades in. Toggling the checkbox writes the inverse of its
 * state to a shared preference. Continue removes this fragment and then asks the host activity,
 * which must implement IRecordVideo, to open the recorder.
 */
package com.zalmerix.bigcentral.fragment;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.IRecordVideo;
import com.zalmerix.bigcentral.util.FontUtil;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

public class VideoHowtoFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public static final String TAG = VideoHowtoFragment.class.getSimpleName();
    
    // Views
    private ViewGroup mLayout;
    /**
     * Backdrop whose background color animatePopup tweens on every animation frame.
     */
    private ViewGroup mLayoutBack;
    /**
     * Panel that animatePopup moves along y and fades in.
     */
    private ViewGroup mLayoutContent;
    private CheckBox mCheckbox;

    /*
     * Creates a new instance of the fragment
     */
    public static VideoHowtoFragment newInstance() {
        return new VideoHowtoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_video_how_to, container, false);
        // getElements must run first, since setListeners calls mCheckbox and would throw a
        // NullPointerException if it were still null.
        getElements();
        setFonts();
        setListeners();
        return mLayout;
    }

    private void setListeners() {
        ((Button) mLayout.findViewById(R.id.video_howto_button_continue)).setOnClickListener(this);
        mCheckbox.setOnCheckedChangeListener(this);
    }

    private void setFonts() {
        // The title view gets the title font, and the four point text views get the default font.
        Context context = getActivity();
        String fontTitle = getString(R.string.font_title);
        String fontDefault = getString(R.string.font_default);
        FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.video_howto_title), context, fontTitle, false);
        FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.video_howto_point1), context, fontDefault, false);
        FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.video_howto_point2), context, fontDefault, false);
        FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.video_howto_point3), context, fontDefault, false);
        FontUtil.getInstance().setFont((TextView) mLayout.findViewById(R.id.video_howto_point4), context, fontDefault, false);
    }

    private void getElements() {
        mLayoutBack = (ViewGroup) mLayout.findViewById(R.id.video_howto_back);
        mLayoutContent = (ViewGroup) mLayout.findViewById(R.id.video_howto_content);
        mCheckbox = (CheckBox) mLayout.findViewById(R.id.video_howto_remindme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because animatePopup needs getActivity() to read
        // the display size.
        animatePopup();
    }

    /*
     * Add animations for showing popup
     */
    private void animatePopup() {
        // The display height is the start y of the slide, so the content begins just below the
        // visible screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        AnimatorSet animationSet = new AnimatorSet();

        // Boxed Integers are needed because ofObject takes Objects, and ArgbEvaluator blends each
        // color channel separately between the two values.
        Integer colorFrom = getResources().getColor(android.R.color.transparent);
        Integer colorTo = getResources().getColor(R.color.black_overlay);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mLayoutBack.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // Animates the panel's y from the screen height down to the padding dimension in pixels,
        // for example from 1920 to 16 on a 1920-pixel-high display.
        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(mLayoutContent, "y", display.getHeight(), getResources()
                .getDimensionPixelSize(R.dimen.padding));

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mLayoutContent, "alpha", 0.0f, 1.0f);

        // The interpolator and duration set on the AnimatorSet apply to all three child animators,
        // so the color, slide and fade start, slow down and end together.
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.playTogether(colorAnimation, yAnimation, alphaAnimation);
        animationSet.setDuration(getResources().getInteger(R.integer.animation_duration));
        animationSet.start();

    }

    @Override
    public void onClick(View v) {
        // Remove fragment
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // Both the removal and popBackStack are queued and run later. The recorder call below
        // therefore happens before the fragment has actually left.
        trans.remove(this);
        trans.commit();
        manager.popBackStack();
        // Open recorder
        ((IRecordVideo) getActivity()).openVideoRecorder();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked box means "do not remind", so it stores false, and an unchecked box stores
        // true. Each toggle overwrites the previous value.
        if (isChecked) {
            SharedPreferencesUtil.savePreferences(getActivity(), "PrefVideoHowtoRemind", false);
        } else {
            SharedPreferencesUtil.savePreferences(getActivity(), "PrefVideoHowtoRemind", true);
        }
    }
}
