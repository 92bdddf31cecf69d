/*
 * Plays a video from a local file or a URL in a VideoView, with a play overlay, a seek bar, a time
 * label, a thumbnail and an optional fullscreen mode. newInstance packs the source, thumbnail,
 * fullscreen flag and start position into the arguments. onActivityCreated reads them, registers
 * the media listeners and starts a timer that refreshes the seek bar and time every 250 ms while
 * mIsPlaying is set. onPrepared sets the seek range and start position, and taps then toggle play
 * and pause. The fullscreen button either launches VideoPlayerActivity for a result that carries
 * the position, or, when already fullscreen, returns the position and finishes; onActivityResult
 * resumes from that position. Once onError sets mError, all taps are ignored.
 */
package com.zalmerix.bigcentral.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.VideoPlayerActivity;
import com.zalmerix.bigcentral.util.CommunicationUtility;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.FontUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener {
    public final static String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * These keys are used in the arguments bundle. EXTRA_POSITION is also the key for the position
     * in saved instance state.
     */
    private final static String EXTRA_PATH = "ExtraPath";
    private final static String EXTRA_URL = "ExtraUrl";
    private final static String EXTRA_THUMBNAIL = "ExtraThumbnail";
    private final static String EXTRA_FULLSCREEN = "ExtraFullscreen";
    private final static String EXTRA_POSITION = "ExtraPosition";
    /**
     * Request code for the fullscreen activity, matched in onActivityResult.
     */
    private final static int REQUEST_FULLSCREEN = 5;

    /**
     * The fullscreen player sends this extra and result code back through setResult, and
     * onActivityResult checks for both.
     */
    private final static String RESULT_MINIMISE_POSITION = "ResultMinimisePosition";
    private final static int RESULT_MINIMISE = 1;

    // Video
    private ViewGroup mLayout;
    private VideoView mVideo;
    private ImageView mImageVideoPlay;
    private ViewGroup mLayoutControls;
    private SeekBar mSeekBar;
    private TextView mTextTime;
    private ImageView mThumbnail;
    private ViewGroup mThumbnailContainer;
    private ProgressBar mProgressBar;
    private ImageButton mButtonFullscreen;
    private TextView mTextError;

    // Update video timer
    private Timer mVideoTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the timer's view updates
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Timer delay and period in milliseconds.
     */
    private final static int VIDEO_UPDATE = 250;

    // Video
    private Uri mVideoUri;
    private String mThumbnailUrl;
    /**
     * Position in milliseconds that onPrepared seeks to.
     */
    private int mStartPosition;
    /**
     * Last position sampled by the timer. It stays 0 until the first sample and is what
     * onSaveInstanceState stores.
     */
    private int mCurrentTime;
    /**
     * Gates the timer's UI updates and is switched by play, pause, completion and resume.
     */
    private boolean mIsPlaying = false;
    private boolean mFullscreen = false;
    /**
     * Set by onError and never cleared, so later taps, completion UI resets and preparation steps
     * are skipped.
     */
    private boolean mError = false;

    public static VideoPlayerFragment newInstance(String path, String url, String thumbnail, boolean fullscreen,
            int startPosition) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        // Null or empty strings are left out, so the later containsKey checks treat them as
        // absent.
        if (path != null && !path.isEmpty()) {
            bundle.putString(EXTRA_PATH, path);
        }
        if (url != null && !url.isEmpty()) {
            bundle.putString(EXTRA_URL, url);
        }
        if (thumbnail != null && !thumbnail.isEmpty()) {
            bundle.putString(EXTRA_THUMBNAIL, thumbnail);
        }
        bundle.putBoolean(EXTRA_FULLSCREEN, fullscreen);
        bundle.putInt(EXTRA_POSITION, startPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_video_player, container, false);
        getElements();
        setFonts();
        mVideo.setBackgroundResource(android.R.color.transparent);
        // Taps on the root view reach onClick, which toggles playback only for the id
        // R.id.video_player.
        mLayout.setOnClickListener(this);
        mButtonFullscreen.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        return mLayout;
    }

    private void setFonts() {
        Context context = getActivity();
        String fontDefault = getString(R.string.font_default);
        FontUtil.getInstance().setFont(mTextError, context, fontDefault, false);
    }

    private void getElements() {
        mVideo = (VideoView) mLayout.findViewById(R.id.video_player_video);
        mImageVideoPlay = (ImageView) mLayout.findViewById(R.id.video_player_button_play);
        mLayoutControls = (ViewGroup) mLayout.findViewById(R.id.video_player_controls);
        mSeekBar = (SeekBar) mLayout.findViewById(R.id.video_player_seek);
        mTextTime = (TextView) mLayout.findViewById(R.id.video_player_time);
        mThumbnail = (ImageView) mLayout.findViewById(R.id.video_player_thumbnail);
        mThumbnailContainer = (ViewGroup) mLayout.findViewById(R.id.video_player_thumbnail_container);
        mProgressBar = (ProgressBar) mLayout.findViewById(R.id.video_player_progress);
        mButtonFullscreen = (ImageButton) mLayout.findViewById(R.id.video_player_button_fullscreen);
        mTextError = (TextView) mLayout.findViewById(R.id.video_player_error);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set video url
        if (getArguments().containsKey(EXTRA_PATH)) {
            File videoFile = new File(getArguments().getString(EXTRA_PATH));
            mVideoUri = Uri.fromFile(videoFile);
        } else if (getArguments().containsKey(EXTRA_URL)) {
            mVideoUri = Uri.parse(getArguments().getString(EXTRA_URL));
        }
        // Fullscreen
        mFullscreen = getArguments().getBoolean(EXTRA_FULLSCREEN);
        // Set start position
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_POSITION)) {
            mStartPosition = savedInstanceState.getInt(EXTRA_POSITION);
        } else {
            mStartPosition = getArguments().getInt(EXTRA_POSITION);
        }

        // Set timer for updating seek bar, cancelling the one an earlier view of this fragment set
        if (mVideoTimer != null) {
            mVideoTimer.cancel();
        }
        mVideoTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread, so it touches no views directly
        // and posts the work to mHandler. The first run comes after 250 ms, then every 250 ms.
        mVideoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mIsPlaying) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is in milliseconds, matching the maximum that onPrepared
                            // sets to the video's duration.
                            mSeekBar.setProgress(mVideo.getCurrentPosition());
                            mTextTime.setText(DatesTimesUtil.formatMilliseconds(mVideo.getCurrentPosition()));
                            mCurrentTime = mVideo.getCurrentPosition();
                        }
                    });
                }
            }
        }, VIDEO_UPDATE, VIDEO_UPDATE);

        // Set up video
        mVideo.setVideoURI(mVideoUri);
        mVideo.setOnErrorListener(this);
        // If the activity handles completion itself, this fragment's onCompletion is not
        // registered, so the seek bar and overlay are not reset at the end.
        if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
            mVideo.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
        } else {
            mVideo.setOnCompletionListener(this);
        }
        mVideo.setOnPreparedListener(this);

        // Set thumbnail
        if (getArguments().containsKey(EXTRA_THUMBNAIL)) {
            mThumbnailUrl = getArguments().getString(EXTRA_THUMBNAIL);
            ImageLoader.getInstance().displayImage(mThumbnailUrl, mThumbnail);
            mThumbnailContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread so it no longer posts updates after the fragment is destroyed.
        if (mVideoTimer != null) {
            mVideoTimer.cancel();
            mVideoTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        if (!mError) {
            switch (view.getId()) {
                case R.id.video_player:
                    // Toggles playback. Starting requires a connection unless the source is a
                    // local file, and a failed check replaces the video with the no-connection
                    // message.
                    if (!mVideo.isPlaying()) {
                        // Check there's a connection, which a local file does not need
                        if (getArguments().containsKey(EXTRA_PATH) || CommunicationUtility.isConnected(getActivity())) {
                            mThumbnailContainer.setVisibility(View.GONE);
                            mVideo.start();
                            mImageVideoPlay.setVisibility(View.GONE);
                            mLayoutControls.setVisibility(View.VISIBLE);
                            mIsPlaying = true;
                        } else { // No connection
                            mImageVideoPlay.setVisibility(View.GONE);
                            mThumbnailContainer.setVisibility(View.GONE);
                            mVideo.setVisibility(View.GONE);
                            mTextError.setText(getString(R.string.error_noconnection_page));
                            mTextError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Pause keeps the current position, so the next tap continues from it.
                        mVideo.pause();
                        mImageVideoPlay.setVisibility(View.VISIBLE);
                        mLayoutControls.setVisibility(View.GONE);
                        mIsPlaying = false;
                    }
                    break;
                case R.id.video_player_button_fullscreen: // Fullscreen or minimised
                    toggleFullscreen();
                    break;
            }
        }

    }

    /*
     * Open up fullscreen mode or, if already in fullscreen, close fragment/activity
     */
    private void toggleFullscreen() {
        // Not fullscreen: pause and hand the same source and current position in milliseconds to
        // VideoPlayerActivity.
        if (!mFullscreen) {
            mVideo.pause();
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            if (getArguments().containsKey(EXTRA_PATH)) {
                intent.putExtra("ExtraVideoPath", getArguments().getString(EXTRA_PATH));
            } else if (getArguments().containsKey(EXTRA_URL)) {
                intent.putExtra("ExtraVideoUrl", getArguments().getString(EXTRA_URL));
            }
            intent.putExtra("ExtraCurrentPosition", mVideo.getCurrentPosition());
            // A nested player starts it through its parent, which hands the result back, since
            // results reach only the activity's own fragments.
            Fragment starter = getParentFragment() != null ? getParentFragment() : this;
            starter.startActivityForResult(intent, REQUEST_FULLSCREEN);
            getActivity().overridePendingTransition(R.anim.activity_slidein, R.anim.fade_in);
        } else {
            // Already fullscreen: return the current position under RESULT_MINIMISE to whichever
            // activity started this one, then close.
            Intent intent = new Intent();
            intent.putExtra(RESULT_MINIMISE_POSITION, mVideo.getCurrentPosition());
            getActivity().setResult(RESULT_MINIMISE, intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Chooses the message the same way onClick does: the no-connection text appears only for a
        // URL source while offline.
        if (!getArguments().containsKey(EXTRA_PATH) && !CommunicationUtility.isConnected(getActivity())) {
            mTextError.setText(getString(R.string.error_noconnection_page));
        } else {
            mTextError.setText(getString(R.string.error));
        }
        mProgressBar.setVisibility(View.GONE);
        mTextError.setVisibility(View.VISIBLE);
        mVideo.setVisibility(View.GONE);
        mError = true;
        // Returning false tells MediaPlayer the error was not handled, so the completion listener
        // is called next. onCompletion then only clears mIsPlaying, because mError is already set.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mError) {
            // Resets the player to its paused, from-the-start look.
            mSeekBar.setProgress(0);
            mImageVideoPlay.setVisibility(View.VISIBLE);
            mLayoutControls.setVisibility(View.GONE);
        }
        mIsPlaying = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mError) {
            mSeekBar.setMax(mVideo.getDuration());
            // Seeks to the start position but starts playback by itself only in fullscreen.
            // Embedded players wait for a tap.
            mVideo.seekTo(mStartPosition);
            mProgressBar.setVisibility(View.GONE);
            if (mFullscreen) {
                mVideo.start();
                mImageVideoPlay.setVisibility(View.GONE);
                mLayoutControls.setVisibility(View.VISIBLE);
                mIsPlaying = true;
            } else {
                // Shows the play overlay only when playback has not already been started, for
                // example by a tap that came before preparation finished.
                if (!mIsPlaying) {
                    mImageVideoPlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags seek. The timer's setProgress calls pass false, so they do not
        // feed back into seeks.
        if (fromUser) {
            mVideo.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /*
     * Stops video and resets playback time
     */
    @Override
    public void onPause() {
        super.onPause();
        // Resets the UI to the paused state. mCurrentTime is kept, so a later onSaveInstanceState
        // still stores the last sampled position.
        mVideo.stopPlayback();
        mSeekBar.setProgress(0);
        mImageVideoPlay.setVisibility(View.VISIBLE);
        mLayoutControls.setVisibility(View.GONE);
        mIsPlaying = false;
    }

    /*
     * Receives resume position from fullscreen activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_MINIMISE result from the fullscreen request resumes playback. Other
        // results, such as RESULT_CANCELED when the user backs out, leave the player paused.
        if (requestCode == REQUEST_FULLSCREEN) {
            if (resultCode == RESULT_MINIMISE) {
                if (data != null) {
                    if (data.hasExtra(RESULT_MINIMISE_POSITION)) {
                        mStartPosition = data.getIntExtra(RESULT_MINIMISE_POSITION, 0);
                        // Resumes embedded playback at the position the fullscreen player reached,
                        // for example 42000 ms.
                        mVideo.start();
                        mVideo.seekTo(mStartPosition);
                        mImageVideoPlay.setVisibility(View.GONE);
                        mLayoutControls.setVisibility(View.VISIBLE);
                        mIsPlaying = true;
                    }
                }
            }
        }
    }

    /*
     * Called in case fragment is killed - saves video playback position
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last timer sample, which can lag real playback by up to 250 ms and is 0 if no
        // sample was taken.
        outState.putInt(EXTRA_POSITION, mCurrentTime);
        super.onSaveInstanceState(outState);
    }
}
