/*
 * Previews a recorded local video file and uploads it under a title. The tick shows a progress
 * overlay and starts a three-step chain through MyVideoController. beginCreateVideo yields a
 * PrepareUpload, whose id is kept in mVideoId and whose URL receives the file through beginUpload.
 * The upload's JSON is then sent with that id through beginUpdateVideo. onUpdateSuccess closes
 * with RESULT_OK; a failed step shows its error in the overlay and leaves the screen open.
 */
package com.zalmerix.bigcentral.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.controllers.MyVideoController;
import com.zalmerix.bigcentral.fragment.DialogOverlay;
import com.zalmerix.bigcentral.fragment.VideoPlayerFragment;
import com.zalmerix.bigcentral.models.PrepareUpload;
import com.zalmerix.bigcentral.models.Upload;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.FontUtil;

import java.io.File;
import java.util.Date;

public class MyVideoActivity extends DialogActivity implements View.OnClickListener,
    MyVideoController.MyVideoControllerView
{

  private static final String TAG = MyVideoActivity.class.getSimpleName();

  public static final String EXTRA_VIDEO = "ExtraVideo";

  private MyVideoController mController;

  private ViewGroup mLayoutPreviewContainer;

  private TextView mTextVideoTitle;

  /**
   * The local file named by EXTRA_VIDEO; it plays in the preview and is what the upload sends.
   */
  private File mVideoFile;

  /**
   * Set by onCreateSuccess and read by onUploadSuccess, so it is valid only after the create step
   * has answered.
   */
  private long mVideoId;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Activity created");
    setContentView(R.layout.activity_myvideo);

    getElements();
    setFonts();

    // A missing extra makes the File constructor throw NullPointerException, so callers must pass
    // the path.
    mVideoFile = new File(getIntent().getStringExtra(EXTRA_VIDEO));
    setPreview();

    mController = new MyVideoController(this);

    setupActionBar();

  }

  private void setPreview()
  {
    // A 1080 px display with 16 px padding gives 1080 − 32 = 1048, so the preview is 1048 × 1048.
    int width = getWindowManager().getDefaultDisplay().getWidth();
    int padding = getResources().getDimensionPixelSize(R.dimen.padding);

    // square preview spanning the screen width minus padding
    width -= padding * 2;
    int height = width;

    // A recreated screen has its player restored already.
    if (getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG) == null)
    {
      VideoPlayerFragment videoPlayerFragment =
          VideoPlayerFragment.newInstance(mVideoFile.getAbsolutePath(), null, null, false, 0);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.myvideo_preview_container, videoPlayerFragment, VideoPlayerFragment.TAG);
      transaction.commit();
    }

    // These params replace any set in the layout file, and they take effect only if the
    // container's parent is a RelativeLayout.
    mLayoutPreviewContainer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
  }

  @Override
  protected void setFonts()
  {
    String font = getString(R.string.font_default);
    FontUtil.getInstance().setFont(mTextVideoTitle, this, font, false);
  }

  @Override
  protected void getElements()
  {
    super.getElements();
    mLayoutPreviewContainer = (ViewGroup) findViewById(R.id.myvideo_preview_container);
    mTextVideoTitle = (TextView) findViewById(R.id.myvideo_title);
  }

  @Override
  public void onClick(View v)
  {
  }

  @Override
  protected void onActionBarCancel()
  {
    finish();
  }

  @Override
  protected void onActionBarSuccess()
  {
    String title = mTextVideoTitle.getText().toString();
    // An empty title falls back to today's date in the pattern "EE dd MMM y": short weekday,
    // two-digit day, short month name and year.
    if (title.isEmpty())
      title = DatesTimesUtil.formatDate(new Date(), "EE dd MMM y");
    // The overlay stays up through create, upload and update. onUpdateSuccess hides it, or an
    // error callback replaces it. It is shown first, so that no answer can come before it.
    DialogOverlay.showLoading(getSupportFragmentManager(), true, getString(R.string.uploading_video));
    mController.beginCreateVideo(title, this);
  }


  @Override
  public void onUploadSuccess(Upload data)
  {
    // Sends the upload's JSON together with the id saved at the create step.
    mController.beginUpdateVideo(mVideoId, data.getJson(), this);
  }

  @Override
  public void onUploadError(String error)
  {
    DialogOverlay.showError(getSupportFragmentManager(), error);
  }

  @Override
  public void onCreateSuccess(PrepareUpload data)
  {
    // The id is stored before the upload starts because onUploadSuccess needs it for the update.
    mVideoId = data.getId();
    mController.beginUpload(data.getUrl(), mVideoFile);
  }

  @Override
  public void onCreateError(String error)
  {
    DialogOverlay.showError(getSupportFragmentManager(), error);
  }

  @Override
  protected void setupActionBar()
  {
    super.setupActionBar();
    // Fills the title format with the fixed values 1 and 3.
    getActionBarFragment().setTitle(String.format(getString(R.string.title_myvideos), 1, 3));

    getActionBarFragment().getButtonAction().setImageResource(R.drawable.actionbar_tick);

  }

  @Override
  protected void onDestroy()
  {
    if (mController != null)
      mController.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onUpdateSuccess()
  {
    DialogOverlay.hide(getSupportFragmentManager());
    // RESULT_OK is set only after the last step of the chain succeeds.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onUpdateError(String error)
  {
    DialogOverlay.showError(getSupportFragmentManager(), error);
  }

}
