/*
 * Plays an introduction video in a VideoPlayerFragment above a text with two ranges coloured pink.
 * The skip button, or a media-player completion callback, opens ContentActivity. The screen then
 * finishes, so back does not return to it.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.VideoPlayerFragment;
import com.zalmerix.bigcentral.util.FontUtil;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener,
    MediaPlayer.OnCompletionListener
{

  private final static String TAG = IntroductionActivity.class.getSimpleName();
  private final static String VIDEO_URL = "http://cdn.dmcloud.net/route/hps/51c949c706361d7fe30001c1/527b9b8d9473991057000009/mp4_h264_aac-1384866962.mp4?auth=YOUR_AUTH_TOKEN";

  private ImageButton mButtonSkip;

  private TextView mTextIntroduction;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Activity created");

    setContentView(R.layout.activity_introduction);

    getElements();
    setFonts();

    mButtonSkip.setOnClickListener(this);

    // A recreated screen has its player restored already.
    if (savedInstanceState == null)
    {
      // The remote stream URL goes in the second argument; no local file is passed.
      VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment.newInstance(null, VIDEO_URL, null, false, 0);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.introduction_video_container, videoPlayerFragment, VideoPlayerFragment.TAG);
      transaction.commit();
    }
  }

  /**
   * Overridden with an empty body, so the base setup does not run on this screen.
   */
  @Override
  protected void setupActionBar()
  {
  }

  @Override
  protected void getElements()
  {
    super.getElements();
    mButtonSkip = (ImageButton) findViewById(R.id.introduction_button_skip);
    mTextIntroduction = (TextView) findViewById(R.id.introduction_text);
  }

  @Override
  protected void setFonts()
  {
    String font = getString(R.string.font_title);
    FontUtil.getInstance().setFont(mTextIntroduction, this, font, false);

    // The offsets count characters in the introduction string, with the end excluded: 16–21
    // colours five characters and 24–33 colours nine. A string shorter than 33 characters makes
    // setSpan throw IndexOutOfBoundsException, and rewording the text shifts the highlight.
    Spannable wordtoSpan = new SpannableString(getString(R.string.introduction));
    wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 16, 21,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 24, 33,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    mTextIntroduction.setText(wordtoSpan);
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // Same exit as the skip button: start ContentActivity and finish so the introduction leaves
    // the back stack.
    Intent intent = new Intent(this, ContentActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent(this, ContentActivity.class);
    startActivity(intent);
    finish();
  }

}
