/*
 * Records one video clip of at most a minute from a device camera and returns the file's absolute
 * path to the caller as the "ExtraVideo" extra with RESULT_OK. Each resume opens a camera on a
 * background task, preferring the front-facing one on two-camera devices. initCamera then attaches
 * a new preview surface and builds a MediaRecorder around that camera. The recorder is prepared
 * only once that surface exists, and the controls appear only then, so start always follows
 * prepare. A timer posts to the main-thread handler to show elapsed time and stop at the limit; a
 * stop or a recorder error finishes the activity, and onPause releases the recorder and camera.
 */
package com.zalmerix.bigcentral.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.application.BigCentralApplication;
import com.zalmerix.bigcentral.util.DatesTimesUtil;
import com.zalmerix.bigcentral.util.FileUtil;
import com.zalmerix.bigcentral.util.FontUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends FragmentActivity implements View.OnClickListener, MediaRecorder.OnErrorListener
{

	private static final String TAG = RecordVideoActivity.class.getSimpleName();

	/**
	 * Passed to FileUtil.getRandomFilename to name the single output file of this activity.
	 */
	private static final String FILE_TYPE = "MP4";
	private static final int DEFAULT_CAMERA = 1;

	private TextView mTimeLeft;
	private TextView mTimeRight;
	private ImageView mButtonRecord;
	private ImageView mButtonRotate;

	/**
	 * Built in initCamera for the current camera, prepared in Preview.surfaceCreated and started
	 * in startRecording; null after releaseMediaRecorder.
	 */
	private MediaRecorder mMediaRecorder;
	/**
	 * Set to null whenever the camera is released, and several methods check it before touching
	 * the camera.
	 */
	private Camera mCamera;
	/**
	 * Camera index handed to CamcorderProfile.get, so the recording profile matches the open
	 * camera.
	 */
	private int mCameraId;

	/**
	 * Sensor orientation in degrees from CameraInfo, used as the recorder's orientation hint.
	 */
	private int mCameraOrientation;
	/**
	 * rotateCamera opens the first camera whose facing differs from this value.
	 */
	private int mCurrentCameraFacing;

	/**
	 * Set by startRecording; while true, the volume keys do not zoom and surfaceChanged leaves the
	 * preview alone.
	 */
	private boolean mRecording = false;
	private String mFilename;
	/**
	 * Created with the activity on the main thread, so timer ticks posted here update views on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Cancelled and nulled when a recording stops or the activity is destroyed.
	 */
	private Timer mTimeUpdateTimer = new Timer();

	/**
	 * Latch that lets stopRecording run its body once.
	 */
	private boolean mRecordingStopped = false;

	private ViewGroup mLayout;
	private Preview mCameraPreview;

	private long mTimeStart;

	private ViewGroup mViewControls;

	/**
	 * Milliseconds before the first tick and between ticks.
	 */
	private static final int TIME_UPDATE = 250;
	/**
	 * One minute; the first tick at or past it stops the recording, so the stop lands within 250
	 * ms after the limit.
	 */
	private static final long LIMIT_MILLISECONDS = 60000;

	/**
	 * Set when the device has one camera or no front camera was found; hides the switch button.
	 */
	private boolean mRotateDisabled;

	/**
	 * Zoom index changed in steps of 10 by the volume keys and clamped between 0 and the camera's
	 * maximum.
	 */
	private int mCurrentZoom = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recordvideo);
		BigCentralApplication application = (BigCentralApplication) getApplication();
		// The path is fixed for the activity's lifetime, so every recorder built in initCamera,
		// including after a camera switch, writes to the same file.
		String tempFilename = FileUtil.getRandomFilename(FILE_TYPE);
		File temp = new File(application.getPathVideos(), tempFilename);
		mFilename = temp.getAbsolutePath();
		// Clear out previously recorded videos
		File parent = new File(application.getPathVideos());
		File[] files = parent.listFiles();
		// Runs before any recorder exists, so only earlier clips are removed; the new file has a
		// name but nothing written yet.
		for (File file : files)
		{
			file.delete();
		}
		getElements();
		setFonts();
		mButtonRecord.setOnClickListener(this);
		mButtonRotate.setOnClickListener(this);
		// Hidden until Preview.surfaceCreated has prepared the recorder.
		mViewControls.setVisibility(View.GONE);
	}

	private void getElements()
	{
		mLayout = (ViewGroup) findViewById(R.id.recordvideo_activity);
		mTimeLeft = (TextView) findViewById(R.id.recordvideo_time_left);
		mTimeRight = (TextView) findViewById(R.id.recordvideo_time_right);
		mButtonRecord = (ImageView) findViewById(R.id.recordvideo_button_record);
		mButtonRotate = (ImageView) findViewById(R.id.recordvideo_button_rotate);
		mViewControls = (ViewGroup) findViewById(R.id.recordvideo_controls);
	}

	@SuppressWarnings("deprecation")
	protected void onResume()
	{
		super.onResume();
		// onPause releases the camera, so each resume opens it again.
		initializeCamera();
	}

	private void initializeCamera()
	{
		AsyncTask<Void, Void, Camera> task = new AsyncTask<Void, Void, Camera>()
		{
			@Override
			protected Camera doInBackground(final Void... params)
			{
				Camera camera = null;
				try
				{
					// Prefer the front camera when the device has two
					if (Camera.getNumberOfCameras() == 2)
					{
						// Camera.open runs inside doInBackground, off the main thread, and its
						// result reaches the UI in onPostExecute.
						for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++)
						{
							Camera.CameraInfo camInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(camNo, camInfo);
							if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
							{
								camera = Camera.open(camNo);
								mCameraOrientation = camInfo.orientation;
								mCurrentCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
								mCameraId = camNo;
							}
						}
					}
					// Also taken with three or more cameras or no front camera. With zero cameras
					// getCameraInfo(0) throws, the catch returns null, and the activity shows an
					// error and closes.
					if (Camera.getNumberOfCameras() == 1 || camera == null)
					{
						mRotateDisabled = true;
						Camera.CameraInfo camInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(0, camInfo);
						camera = Camera.open(0);
						mCameraOrientation = camInfo.orientation;
						mCurrentCameraFacing = camInfo.facing;
						mCameraId = 0;
					}
				}
				catch (RuntimeException e)
				{
					Log.wtf(TAG, "Failed to get camera", e);
					camera = null;
				}
				return camera;
			}

			@Override
			protected void onPostExecute(final Camera camera)
			{
				if (camera == null)
				{
					Toast.makeText(RecordVideoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					initCamera(camera);
				}
			}
		};
		task.execute();
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			// lock() takes the camera back from the recorder after the unlock in startRecording,
			// before preview stop and release.
			mCamera.lock();
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			// The field keeps its value, so the next initCamera takes its replacement branch.
			mLayout.removeView(mCameraPreview);
		}
	}

	private void releaseMediaRecorder()
	{
		if (mMediaRecorder != null)
		{
			// reset then release frees the native recorder; nulling the field makes later calls do
			// nothing.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	private void releaseResources()
	{
		// The recorder goes first because it was handed the camera.
		releaseMediaRecorder();
		releaseCamera();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Leaving ends a running recording as the stop button does, since its recorder is
		// released here.
		if (mRecording && mMediaRecorder != null)
		{
			stopRecording();
		}
		releaseResources();
	}

	private void initCamera(final Camera camera)
	{
		mCamera = camera;
		// Preview keeps its camera in a final field, so a new camera needs a new view; only the
		// first one checks mRotateDisabled.
		if (mCameraPreview == null)
		{
			mCameraPreview = new Preview(this, mCamera);
			// Inserted at child index 1 of the layout, so it draws above index 0 and beneath later
			// children such as the controls.
			mLayout.addView(mCameraPreview, 1);
			if (mRotateDisabled)
			{
				mButtonRotate.setVisibility(View.GONE);
			}
		}
		else
		{
			mLayout.removeView(mCameraPreview);
			mCameraPreview = null;
			mCameraPreview = new Preview(this, mCamera);
			mLayout.addView(mCameraPreview, 1);
		}
		// MediaRecorder needs its sources set before setProfile and the profile before the output
		// file, which this order keeps.
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
		mMediaRecorder.setOutputFile(mFilename);
		mMediaRecorder.setPreviewDisplay(mCameraPreview.getHolder().getSurface());
		// Keeps the hint in 0..359; a sensor value of 270 gives 630 % 360 = 270.
		mMediaRecorder.setOrientationHint((mCameraOrientation + 360) % 360);
		// Runtime recorder errors reach onError, which closes the screen.
		mMediaRecorder.setOnErrorListener(this);
	}

	private void setFonts()
	{
		String fontText = getString(R.string.font_default);
		FontUtil.getInstance().setFont(mTimeLeft, this, fontText, false);
		FontUtil.getInstance().setFont(mTimeRight, this, fontText, false);
	}

	@Override
	protected void onDestroy()
	{
		// stopRecording may have cancelled and nulled the timer already.
		if (mTimeUpdateTimer != null)
		{
			mTimeUpdateTimer.cancel();
			mTimeUpdateTimer = null;
		}
		// Null when onPause or stopRecording has already released the camera.
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(final View view)
	{
		switch (view.getId())
		{
		case R.id.recordvideo_button_rotate:
			rotateCamera();
			break;
		case R.id.recordvideo_button_record:
			toggleRecord();
			break;
		}
	}

	private void toggleRecord()
	{
		if (!mRecording)
		{
			startRecording();
		}
		else
		{
			stopRecording();
		}
	}

	private void rotateCamera()
	{
		if (mCamera != null)
		{
			// Spins the button half a turn about its center; the switch itself runs when the
			// animation ends.
			final Animation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(getResources().getInteger(R.integer.animation_duration));

			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(final Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(final Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(final Animation animation)
				{
					// The prepared recorder holds the old camera; initCamera builds a new one.
					releaseMediaRecorder();
					// The old camera is released and nulled before the other is opened in the
					// background.
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					AsyncTask<Void, Void, Camera> task = new AsyncTask<Void, Void, Camera>()
					{
						@Override
						protected Camera doInBackground(final Void... params)
						{
							Camera camera = null;
							try
							{
								// Open the camera facing the other way
								if (Camera.getNumberOfCameras() == 2)
								{
									for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++)
									{
										Camera.CameraInfo camInfo = new Camera.CameraInfo();
										Camera.getCameraInfo(camNo, camInfo);
										// A front-facing camera leads to opening the back-facing
										// one, and the reverse.
										if (camInfo.facing != mCurrentCameraFacing)
										{
											camera = Camera.open(camNo);
											mCameraOrientation = camInfo.orientation;
											mCurrentCameraFacing = camInfo.facing;
											mCameraId = camNo;
											break;
										}
									}
								}
							}
							catch (RuntimeException e)
							{
								Log.wtf(TAG, "Failed to get camera", e);
								camera = null;
							}
							return camera;
						}

						@Override
						protected void onPostExecute(final Camera camera)
						{
							if (camera == null)
							{
								Toast.makeText(RecordVideoActivity.this, "Cannot switch camera", Toast.LENGTH_SHORT).show();
							}
							else
							{
								initCamera(camera);
							}
						}
					};
					task.execute();
				}
			});
			mButtonRotate.startAnimation(animation);
		}
	}

	public void startRecording()
	{
		// The switch button stays hidden for the rest of the session.
		mButtonRotate.setVisibility(View.GONE);
		mTimeStart = System.currentTimeMillis();
		// Stopping preview and unlocking hands the camera to MediaRecorder; releaseCamera's lock()
		// reverses this.
		mCamera.stopPreview();
		mCamera.unlock();
		try
		{
			mButtonRecord.setImageResource(R.drawable.ic_button_round_stop);
			mRecording = true;

			// Update the elapsed time and stop once the limit is reached
			mTimeUpdateTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mTimeLeft != null)
							{
								mTimeLeft.setText(DatesTimesUtil.formatMilliseconds(System.currentTimeMillis() - mTimeStart));
							}
							// For example a tick at 60,100 ms elapsed meets the limit and stops
							// the recording.
							if (System.currentTimeMillis() - mTimeStart >= LIMIT_MILLISECONDS)
							{
								stopRecording();
							}
						}
					});
				}
			}, TIME_UPDATE, TIME_UPDATE);

			// Works only after prepare() in surfaceCreated, which is why the record button is
			// hidden until then.
			mMediaRecorder.start();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to prepare MediaRecorder", e);
			Toast.makeText(RecordVideoActivity.this, "Error recording", Toast.LENGTH_SHORT).show();
			releaseMediaRecorder();
			finish();
		}
	}

	private void stopRecording()
	{
		// The button, the timer tick and onPause can call this; the flag makes the stop, release
		// and result happen once.
		if (!mRecordingStopped)
		{
			mRecordingStopped = true;
			try
			{
				mMediaRecorder.stop();
			}
			catch (RuntimeException e)
			{
				// Thrown when no valid data was recorded yet, as on a stop right after the start;
				// there is no video to hand back then.
				onError(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
				return;
			}
			// Reached only after a successful stop, so the file at mFilename is handed back.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mTimeUpdateTimer.cancel();
			mTimeUpdateTimer = null;
			Intent data = new Intent();
			data.putExtra("ExtraVideo", mFilename);
			// The result is set before finish so the calling activity receives it.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onError(final MediaRecorder mr, final int what, final int extra)
	{
		// Also called after a failed prepare or stop; finishing without setResult leaves the
		// caller with the default RESULT_CANCELED.
		Toast.makeText(RecordVideoActivity.this, "Error recording", Toast.LENGTH_SHORT).show();
		releaseMediaRecorder();
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Opens the Flurry analytics session with the key from a string resource; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.config_flurry));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (mCamera != null)
		{
			// Any touch asks for autofocus; the null callback ignores the outcome.
			mCamera.autoFocus(null);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Volume keys zoom in and out while not recording
		if (mCamera != null && !mRecording)
		{
			Camera.Parameters parameters;
			int maxZoom;
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_VOLUME_UP:
				parameters = mCamera.getParameters();
				maxZoom = parameters.getMaxZoom();
				// With maxZoom 30 the presses go 0, 10, 20, 30, then 40 is clamped back to 30.
				if (parameters.isZoomSupported())
				{
					mCurrentZoom += 10;
					if (mCurrentZoom <= maxZoom)
					{
						parameters.setZoom(mCurrentZoom);
						mCamera.setParameters(parameters);
					}
					else
					{
						mCurrentZoom = maxZoom;
						parameters.setZoom(mCurrentZoom);
						mCamera.setParameters(parameters);
					}
				}
				// Returning true consumes the key, so the device volume stays unchanged.
				mCamera.autoFocus(null);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				parameters = mCamera.getParameters();
				if (parameters.isZoomSupported())
				{
					// Stepping below 0 clamps to 0; from 5, one press gives -5 and sets 0.
					mCurrentZoom -= 10;
					if (mCurrentZoom >= 0)
					{
						parameters.setZoom(mCurrentZoom);
						mCamera.setParameters(parameters);
					}
					else
					{
						mCurrentZoom = 0;
						parameters.setZoom(mCurrentZoom);
						mCamera.setParameters(parameters);
					}
				}
				mCamera.autoFocus(null);
				return true;
			default:
				break;
			}
		}
		// Other keys, and the volume keys while recording, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Surface bound to one camera; its callbacks set up the preview and prepare the recorder.
	 */
	private class Preview extends SurfaceView implements SurfaceHolder.Callback
	{
		private final Camera camera;

		public Preview(final Context context, final Camera camera)
		{
			super(context);
			this.camera = camera;
			// Registers itself so the surface callbacks below fire.
			super.getHolder().addCallback(this);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void surfaceCreated(final SurfaceHolder holder)
		{
			Log.d(TAG, "surfaceCreated()");
			try
			{
				if (camera != null)
				{
					int width = getWidth();
					int height = getHeight();
					// A view taller than wide counts as portrait and gets a 90 degree rotation
					// before preview attaches.
					if (height > width)
					{
						Log.i(TAG, "in portrait mode so rotate camera preview");
						camera.setDisplayOrientation(90);
					}
					camera.setPreviewDisplay(holder);
				}
			}
			catch (IOException exception)
			{
				Log.wtf(TAG, "IOException caused by setPreviewDisplay()", exception);
			}

			try
			{
				mMediaRecorder.prepare();
				// Controls appear only once prepare() has succeeded, so the record button cannot
				// be pressed before the recorder is ready; if prepare fails the error path closes
				// the screen.
				mViewControls.setVisibility(View.VISIBLE);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				onError(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				onError(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
			}
		}

		@Override
		public void surfaceDestroyed(final SurfaceHolder holder)
		{
			Log.d(TAG, "surfaceDestroyed()");
		}

		@Override
		public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
		{
			// Skipped while recording, when the camera is unlocked and held by the recorder.
			if (!mRecording)
			{
				Log.d(TAG, "surfaceChanged()");
				Camera.Parameters parameters = mCamera.getParameters();
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
				Camera.Size optimalPreviewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
				int orientation;
				// Maps display rotation r to (90 - r) mod 360; ROTATION_180 gives 90 - 180 = -90,
				// which is 270.
				switch (display.getRotation())
				{
				case Surface.ROTATION_0:
					orientation = 90;
					break;
				case Surface.ROTATION_90:
					orientation = 0;
					break;
				case Surface.ROTATION_180:
					orientation = 270;
					break;
				case Surface.ROTATION_270:
					orientation = 180;
					break;
				default:
					orientation = 90;
					break;
				}
				camera.setDisplayOrientation(orientation);
				// The size is chosen for the surface's own width and height.
				parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
				camera.setParameters(parameters);
				// Preview starts here, after orientation and size are set, not in surfaceCreated.
				camera.startPreview();
			}
		}
	}

	/**
	 * Picks the size closest in height among those matching the aspect ratio, falling back to the closest height
	 * overall.
	 */
	private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final int w, final int h)
	{
		// Allowed gap between ratios; a 1920x1080 target (1.778) admits 1280x720 (1.778) but skips
		// 640x480 (1.333).
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		// No supported sizes gives a null result.
		if (sizes == null)
		{
			return null;
		}

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
			{
				continue;
			}
			// Strict less-than keeps the first of equally close sizes; 1280x720 against height
			// 1080 scores 360.
			if (Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// No size had a close enough ratio, so the closest height wins regardless of shape.
		if (optimalSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}
}
