/*
 * Hosts a full-screen VideoPlayerFragment, without a title bar, for the video named by the
 * launching intent's URL or path extra, starting at the given position. The fragment is built only
 * when none with its tag exists yet. After a configuration change the fragment manager's restored
 * instance is reused rather than a second one being added. A Flurry session is opened in onStart
 * and closed in onStop.
 */
package com.zalmerix.bigcentral.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.VideoPlayerFragment;

public class VideoPlayerActivity extends FragmentActivity
{
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; each is optional, and a missing one leaves the URL or
     * path null or the position 0.
     */
    public static final String EXTRA_VIDEO_URL = "ExtraVideoUrl";
    public static final String EXTRA_VIDEO_PATH = "ExtraVideoPath";
    public static final String EXTRA_CURRENT_POSITION = "ExtraCurrentPosition";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Activity created");

        // The platform requires window features to be requested before setContentView, so the
        // no-title and full-screen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        VideoPlayerFragment videoFragment = (VideoPlayerFragment) getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerFragment.TAG);
        if (videoFragment == null)
        {
            String videoPath = null;
            String videoUrl = null;
            int currentPosition = 0;

            if (getIntent().hasExtra(EXTRA_VIDEO_URL))
            {
                videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
            }

            if (getIntent().hasExtra(EXTRA_VIDEO_PATH))
            {
                videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
            }

            if (getIntent().hasExtra(EXTRA_CURRENT_POSITION))
            {
                currentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION,
                        0);
            }

            // The path and URL are both passed as received, even when null, together with the
            // start position in the same units as the extra.
            videoFragment = VideoPlayerFragment.newInstance(videoPath,
                    videoUrl,
                    null,
                    true,
                    currentPosition);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.video_player_activity,
                    videoFragment,
                    VideoPlayerFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
