/*
 * Shows a splash screen at most once per day of the month, then, after three seconds in front,
 * moves on to the introduction on the first launch or to the content screen otherwise. onCreate
 * chooses the target and stores it in mIntent. onResume and onPause post and cancel mForward,
 * which stamps today's day before starting that target. When the stored day equals today, onCreate
 * goes straight to the content screen.
 */
package com.zalmerix.bigcentral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.util.SharedPreferencesUtil;

import java.util.Calendar;

public class SplashActivity extends Activity
{
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final long FORWARD_DELAY = 3000L;

    /**
     * When true, every launch counts as a first visit and goes to the introduction.
     */
    private static final boolean DEBUG_FIRST_VISIT = false;

    /**
     * Holds only a day of the month, 1 to 31, so a splash shown on 5 March is also skipped on 5
     * April.
     */
    private static final String PREF_SPLASH_SHOWN = "PrefSplashShown";

    private static final String PREF_FIRST_VISIT = "PreferenceFirstVisit";

    private Intent mIntent;

    private Handler mHandler = new Handler();
    private Runnable mForward = new Runnable()
    {
        @Override
        public void run()
        {
            Calendar presentDate = Calendar.getInstance();
            SharedPreferencesUtil.savePreferences(SplashActivity.this, PREF_SPLASH_SHOWN,
                    presentDate.get(Calendar.DAY_OF_MONTH));

            startActivity(mIntent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Activity created");

        /* Skips the splash screen if it was already shown on this day of the month */
        Calendar presentDate = Calendar.getInstance();
        if (SharedPreferencesUtil.getInt(this, PREF_SPLASH_SHOWN, 0) == presentDate
                .get(Calendar.DAY_OF_MONTH))
        {
            Intent intent = new Intent(this, ContentActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            setContentView(R.layout.activity_splash);

            boolean firstVisit = DEBUG_FIRST_VISIT || SharedPreferencesUtil.getBoolean(this,
                    PREF_FIRST_VISIT, true);

            if (!firstVisit)
            {
                mIntent = new Intent(this, ContentActivity.class);
            }
            else
            {
                mIntent = new Intent(this, IntroductionActivity.class);
            }

            // Cleared as soon as the splash shows, so the next launch goes to the content screen
            // even if this one left before forwarding.
            SharedPreferencesUtil.savePreferences(this, PREF_FIRST_VISIT, false);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // mIntent is null when onCreate skipped the splash and finished.
        if (mIntent != null)
        {
            mHandler.postDelayed(mForward, FORWARD_DELAY);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Because the callback is removed on pause and posted again on resume, the forward and
        // the day stamp only happen once the splash has stayed in front for the whole delay.
        mHandler.removeCallbacks(mForward);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mHandler.removeCallbacks(mForward);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each visible period is reported to Flurry as one session, started here and ended in
        // onStop.
        FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
