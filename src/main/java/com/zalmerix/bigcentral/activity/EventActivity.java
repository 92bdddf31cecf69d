/*
 * Shows one event from intent extras: the partner logo loaded by ImageLoader, the name, the
 * description, and a VideoPlayerFragment streaming the event video. The jobs link finishes with
 * RESULT_FIRST_USER and the close button finishes with no result, so the caller can tell the two
 * apart. A Flurry session spans onStart to onStop.
 */
package com.zalmerix.bigcentral.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.fragment.VideoPlayerFragment;
import com.zalmerix.bigcentral.util.FontUtil;

public class EventActivity extends FragmentActivity implements View.OnClickListener
{

  private static final String TAG = EventActivity.class.getSimpleName();

  /**
   * Intent keys the caller fills before starting this screen.
   */
  public static final String EXTRA_NAME = "ExtraName";
  public static final String EXTRA_LOGO = "ExtraLogo";
  public static final String EXTRA_DESCRIPTION = "ExtraDescription";
  public static final String EXTRA_VIDEO = "ExtraVideo";
  public static final String EXTRA_ID = "ExtraId";

  private ImageButton mButtonCancel;

  private TextView mTextTitle;
  private TextView mTextDescription;
  private TextView mTextJobLink;

  private ImageView mImagePartnerLogo;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Activity created");
    setContentView(R.layout.activity_event);
    getElements();
    setFonts();
    setListeners();


    // ImageLoader fetches the logo asynchronously, so the image can appear after the screen is
    // shown.
    ImageLoader.getInstance().displayImage(getIntent().getStringExtra(EXTRA_LOGO), mImagePartnerLogo);

    mTextTitle.setText(getIntent().getStringExtra(EXTRA_NAME));

    mTextDescription.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION));

    // A missing extra gives null, which goes to the player unchanged.
    String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO);

    // The video URL goes in the second argument. MyVideoActivity passes a local file path in the
    // first instead.
    // A recreated screen has its player restored already.
    if (savedInstanceState == null)
    {
      VideoPlayerFragment videoPlayer = VideoPlayerFragment.newInstance(null, videoUrl, null, false, 0);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.event_video, videoPlayer, VideoPlayerFragment.TAG);
      // commit only schedules the add; the fragment is attached on the main thread after onCreate
      // returns.
      transaction.commit();
    }
  }

  private void setListeners()
  {
    mButtonCancel.setOnClickListener(this);
    mTextJobLink.setOnClickListener(this);
  }

  private void getElements()
  {
    mTextTitle = (TextView) findViewById(R.id.event_title);
    mTextDescription = (TextView) findViewById(R.id.event_description);
    mTextJobLink = (TextView) findViewById(R.id.event_jobs_link);
    mImagePartnerLogo = (ImageView) findViewById(R.id.event_partner_logo);
    mButtonCancel = (ImageButton) findViewById(R.id.event_button_cancel);
  }

  protected void setFonts()
  {
    String fontDefault = getString(R.string.font_default);
    String fontTitle = getString(R.string.font_title);

    // The title uses the title font; the description and the jobs link use the default font.
    FontUtil.getInstance().setFont(mTextTitle, this, fontTitle, false);
    FontUtil.getInstance().setFont(mTextDescription, this, fontDefault, false);
    FontUtil.getInstance().setFont(mTextJobLink, this, fontDefault, false);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.event_jobs_link:
        // RESULT_FIRST_USER marks the jobs-link exit, distinct from RESULT_OK and RESULT_CANCELED.
        setResult(RESULT_FIRST_USER);
        finish();
        break;
      case R.id.event_button_cancel:
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
        break;
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

}
