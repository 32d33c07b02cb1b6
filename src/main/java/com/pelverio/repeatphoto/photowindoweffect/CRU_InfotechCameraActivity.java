/*
 * Runs a camera screen that shows the live preview through a bulge-distortion GPU filter. The user
 * can step between effects, drag the effect center, set a self-timer, and take either a still JPEG
 * or a multi-frame capture. onCreate binds the views, checks permissions and applies the first
 * filter. onResume opens the camera through openCamera, and onPause releases it. A shutter press
 * goes through onTakePhotoClick, then takePicture, which releases the camera and runs
 * SaveImageTask or GifCaptureTask depending on saveAsGif. The isBusy flag blocks effect changes
 * and further shutter presses while a capture is pending, and the static path carries the saved
 * file to the show screen.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechCamAnim;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechCamView;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechSetCam;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_Infotechanim;
import com.km.gpuimage.CRU_InfotechGPUImageBulgeDistortionFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("Override")
public class CRU_InfotechCameraActivity extends Activity {

	/**
	 * Open camera handle, set to null by releaseCamera. onResume opens a camera only while this is
	 * null.
	 */
	private Camera mCamera;
	/**
	 * Index passed to Camera.open. It starts at 1, onCreate sets it to 0 when no front-facing
	 * camera is found, and switchCamera cycles it through the camera count.
	 */
	private int camId = 1;
	private GPUImageView gpuimg;
	private ImageView back, cam, next;
	/**
	 * Size of the view recorded by SizeListener. onTouchEvent divides by it to get 0..1 fractions,
	 * and isNearCenter uses it to find the middle of the screen. Both values are 0 until the
	 * callback runs.
	 */
	private float width, height;
	/**
	 * Touch position as fractions of the view, possibly flipped by orientation before it becomes
	 * the filter center.
	 */
	private float leftMargin, topMargin;

	ImageView imgView;
	/**
	 * True while preview ratio 0 is in use and false while ratio 1 is. openCamera reads this flag
	 * and toggleRatio flips it.
	 */
	private Boolean ratioFlg = true;
	/**
	 * Static path of the last capture, set to null when a save fails. Both capture tasks test it
	 * to choose between opening the show screen and reopening the camera.
	 */
	public static String path = null;

	/**
	 * cTimer shows the effect name briefly after an effect change. countdown is the pending
	 * self-timer and is null when none is running.
	 */
	private CountDownTimer cTimer;
	private CountDownTimer countdown;
	private ImageView timer;
	RelativeLayout timer_lay;
	RelativeLayout rlayout;
	private TextView sec, animName;

	/**
	 * Self-timer length in seconds, cycled 0, 3, 5, 10 by the timer views. The value 0 means
	 * capture at once.
	 */
	private int duration = 0;
	/**
	 * Rotation in degrees last computed by openCamera. onTouchEvent uses it to decide which touch
	 * axes to flip.
	 */
	private int orientation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infotechactivity_droste_camera);
		gpuimg = (GPUImageView) findViewById(R.id.gpu);

		// The runtime check runs only above KitKat. onResume checks the permission again before it
		// opens the camera.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
			int rc = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);

			if (rc != PackageManager.PERMISSION_GRANTED) {
				requestCameraPermission();
			}
		}

		imgView = (ImageView) findViewById(R.id.ratio);
		// The ratio button is shown only when a front camera exists. Without one, camId falls back
		// to 0.
		if (findFrontCameraId() > -1) {
			imgView.setVisibility(View.VISIBLE);
		} else {
			camId = 0;
			imgView.setVisibility(View.GONE);
		}
		rlayout = (RelativeLayout) findViewById(R.id.rl);

		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_in_animation);
		bindButtons();
		bindTimerViews();

		// This must run after bindButtons and bindTimerViews. setupFilter starts the label timer,
		// and that timer writes to animName, back and next.
		setupFilter();

		// Hands gpuimg to a SizeListener, whose onView stores the view's width and height for the
		// touch handling.
		CRU_InfotechCamView.postCallback(gpuimg, new SizeListener(this));
	}

	@Override
	protected void onPause() {
		// The camera is released so other apps can use it while this one is paused. The
		// effect-name timer is cancelled, and so is a running self-timer, which onResume starts
		// over.
		releaseCamera();
		if (cTimer != null)
			cTimer.cancel();
		if (countdown != null)
			countdown.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int rc = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

		// A camera that the grant callback has just opened is kept, not opened twice.
		if (rc == PackageManager.PERMISSION_GRANTED && mCamera == null) {
			openCamera();
		}
		if (countdown != null)
			countdown.start();
	}

	/**
	 * Opens the system details page for this app, where the user can grant permissions. The dialog
	 * listeners below call it.
	 */
	public void openAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Picks a preview size close to the display, turns on continuous focus where supported, and
	 * forces NV21 preview frames. It then gives the camera to the GPU image with the computed
	 * rotation. Callers release any camera held before, as switchCamera and onResume do.
	 */
	private void openCamera() {

		// ratioFlg true selects ratio 0 and false selects ratio 1, the same pairing toggleRatio
		// keeps.
		if (ratioFlg == true) {
			runOnUiThread(new Runnable() {
				public void run() {
					gpuimg.setRatio(0f);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					gpuimg.setRatio(1f);
				}
			});
		}

		mCamera = Camera.open(camId);
		Camera.Parameters parameters = mCamera.getParameters();

		Size s = findBestPreviewSize(mCamera.getParameters()
				.getSupportedPreviewSizes(), getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());

		parameters.setPreviewSize(s.width, s.height);

		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		parameters.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(parameters);
		CameraInfo camInfo = new CameraInfo();

		Camera.getCameraInfo(camId, camInfo);

		int degrees = computeDisplayOrientation(camInfo);

		orientation = degrees;
		// The last two arguments ask for a horizontal flip when the camera faces front (facing 1)
		// and no vertical flip.
		gpuimg.getGPUImage().setUpCamera(mCamera, degrees,
				camInfo.facing == 1, false);
	}

	/**
	 * Stops the preview and detaches the callback before the camera is released. It then nulls
	 * mCamera so a later onResume or switchCamera opens a camera again. It does nothing when no
	 * camera is held.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Without storage permission this only asks for it, so the user has to press again after
	 * granting. With permission, isBusy turns away repeated presses until a capture task clears
	 * it. duration 0 captures at once; any other value runs the self-timer first.
	 */
	public void onTakePhotoClick(View v) {
		int rc = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (rc != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission();
		} else {

			if (!isBusy) {

				isBusy = true;

				if (duration == 0) {
					takePicture();
				} else {
					startCountdown(duration);
				}

			}
		}
	}

	private void requestCameraPermission() {
		Log.w("DrosteCameraActivity",
				"Camera permission is not granted. Requesting permission");

		final String[] permissions = new String[] { Manifest.permission.CAMERA };

		// The request is sent again after a denial, when the system would show a rationale, so
		// the screen can still get access. Codes 2 and 9 must stay in step with
		// onRequestPermissionsResult and the click listeners.
		ActivityCompat.requestPermissions(this, permissions,
				2/* RC_HANDLE_CAMERA_PERM */);
	}

	private void requestStoragePermission() {
		Log.w("DrosteCameraActivity",
				"Storage permission is not granted. Requesting permission");

		final String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		ActivityCompat
				.requestPermissions(
						this,
						permissions,
						9/* RC_HANDLE_STORAGE_PERM */);

	}

	/**
	 * A camera grant opens the camera immediately, and the following onResume then skips its own
	 * open because mCamera is set. A storage grant only logs. Denials and unknown codes are logged
	 * or passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 2/* RC_HANDLE_CAMERA_PERM */) {
			if (grantResults.length != 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("DrosteCameraActivity",
						"Camera permission granted - initialize the camera source");
				openCamera();
				return;
			}

			Log.e("DrosteCameraActivity", "Permission not granted: results len = "
					+ grantResults.length + " Result code = "
					+ (grantResults.length > 0 ? grantResults[0] : "(empty)"));
		} else if (requestCode == 9/* RC_HANDLE_STORAGE_PERM */) {
			if (grantResults.length != 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("DrosteCameraActivity",
						"Storage permission granted");
				return;
			}

			Log.e("DrosteCameraActivity", "Permission not granted: results len = "
					+ grantResults.length + " Result code = "
					+ (grantResults.length > 0 ? grantResults[0] : "(empty)"));
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The camera is released before either task runs. The task's finish step reopens it only when
	 * no path was produced.
	 */
	private void takePicture() {
		if (saveAsGif) {
			Log.e("DrosteCameraActivity", "Need to save .gif");
			releaseCamera();
			new GifCaptureTask(this).execute();
		} else {
			releaseCamera();
			new SaveImageTask(this).execute();
		}

	}

	/**
	 * A front camera gives (sensor orientation + display degrees) % 360, and a back camera gives
	 * (sensor − degrees + 360) % 360. Example: a back sensor at 90 with the display at 90 gives
	 * (90 − 90 + 360) % 360 = 0. A front sensor at 270 with the display at 90 gives (270 + 90) %
	 * 360 = 0.
	 */
	public int computeDisplayOrientation(CameraInfo camInfo) {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (camInfo.orientation + degrees) % 360;
		} else {
			// back-facing
			result = (camInfo.orientation - degrees + 360) % 360;
		}

		return result;
	}

	public void onSwitchClick(View v) {
		switchCamera();
	}

	public void switchCamera() {
		releaseCamera();
		// Cycles through every camera index; with two cameras, 1 becomes 0 and 0 becomes 1. The
		// button shows camera_back while the index is 1.
		camId = (camId + 1) % Camera.getNumberOfCameras();
		if (camId == 1)
			cam.setBackgroundResource(R.drawable.camera_back);
		else
			cam.setBackgroundResource(R.drawable.camera_front);
		openCamera();
	}

	/**
	 * Returns the first index whose camera faces front, or -1 when none does, including on a
	 * device with no cameras.
	 */
	int findFrontCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return -1;
	}

	public void onSwitchRatioClick(View v) {
		toggleRatio(ratioFlg);
	}

	/**
	 * Back starts the main screen explicitly and finishes this one, instead of returning to
	 * whatever is below it on the stack.
	 */
	@Override
	public void onBackPressed() {

		Intent i = new Intent(CRU_InfotechCameraActivity.this,
				CRU_InfotechMainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The center is in the filter's 0..1 coordinates, as built by onTouchEvent.
	 */
	private void setFilterCenter(PointF center) {
		Log.e("AD", "setCenter:");
		gFilter.setCenter(center);
	}

	/**
	 * The first pass keeps only sizes whose height/width ratio is within 0.1 of the target, and
	 * picks the one whose height is nearest the display height. If none passes, a second pass
	 * ignores the ratio. The result is null only for a null or empty list.
	 */
	private Size findBestPreviewSize(List<Size> sizes, int deviceWidth,
			int deviceHeight) {
		double aspectTolerance = 0.1;
		// Preview sizes are landscape, so the target ratio is the display's shorter side over its
		// longer one, and each size is compared as height over width. On a 720x1280 display the
		// target is 0.56, which a 1280x720 size matches.
		double targetRatio = (double) Math.min(deviceWidth, deviceHeight)
				/ Math.max(deviceWidth, deviceHeight);

		double minDiff = Double.MAX_VALUE;

		if (sizes != null) {
			Size optimalSize = null;

			for (Size size : sizes) {

				double ratio = size.height / (double) size.width;

				if (Math.abs(ratio - targetRatio) > aspectTolerance)
					continue;

				// Example on a 720x1280 portrait display: for 1280x720 and 1920x1080, both ratio
				// 0.5625, |720 − 1280| = 560 and |1080 − 1280| = 200. So 1920x1080 wins.
				if (Math.abs(size.height - deviceHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - deviceHeight);
				}
			}

			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Size size : sizes) {
					if (Math.abs(size.height - deviceHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - deviceHeight);
					}
				}
			}
			return optimalSize;
		}

		return null;
	}

	/**
	 * Receives gpuimg's measured size and stores it in the activity's width and height. onView
	 * writes the outer fields directly; setSizeFromView writes them through the stored activity.
	 */
	class SizeListener implements CRU_InfotechCamView.Callback {
		final CRU_InfotechCameraActivity activity;

		SizeListener(CRU_InfotechCameraActivity activity) {
			super();
			this.activity = activity;
		}

		public void setSizeFromView(View v) {
			activity.width = v.getWidth();
			activity.height = v.getHeight();
		}

		@Override
		public void onView(View v) {

			width = v.getWidth();
			height = v.getHeight();

		}
	}

	/**
	 * Last accepted touch point, or 0,0 before the first one. isNearCenter measures the next move
	 * against it. The locals in onTouchEvent shadow these fields.
	 */
	float x = 0, y = 0;

	/**
	 * Only single-finger moves are handled. A move counts only within 120 px of the last accepted
	 * point, or of the view center at first, so a drag must start on the effect and follow it.
	 * Returning true for every event keeps the move events coming after the down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		if (event.getPointerCount() == 1) {

			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE: {

				if (isNearCenter(x, y)) {
					this.x = x;
					this.y = y;
					// These divide by the view size that SizeListener recorded, giving fractions
					// from 0 to 1. For example, x = 540 in a 1080-wide view gives 0.5.
					leftMargin = event.getX() / width;
					topMargin = event.getY() / height;

					// X is flipped for the camera at index 0 at 90 degrees, and for any camera at
					// 270; at 270 y is flipped too. Example at 270: fractions 0.25, 0.8 become
					// 0.75, 0.2.
					if ((orientation == 90 && camId == 0)
							|| orientation == 270) {
						leftMargin = 1 - leftMargin;
					}

					if (orientation == 270) {
						topMargin = 1 - topMargin;
					}
					// The axes are swapped: the filter's x gets topMargin and its y gets
					// leftMargin. pointF is changed in place, so the shared center follows the
					// drag.
					pointF.set(topMargin, leftMargin);

					setFilterCenter(pointF);
				}

			}
			}
		}
		return true;
	}

	/**
	 * Tests a 120 px square, not a circle. Example in a 1080x1920 view with no earlier point: a
	 * touch at (600, 1000) is 60 and 40 px from (540, 960), so it is accepted.
	 */
	private boolean isNearCenter(float x, float y) {

		if (this.x == 0 && this.y == 0) {
			return (Math.abs(width / 2 - x) <= 120.0f && Math.abs(height / 2
					- y) <= 120.0f);
		} else {
			return (Math.abs(this.x - x) <= 120.0f && Math.abs(this.y - y) <= 120.0f);
		}
	}

	/**
	 * onPreExecute shows a dialog that can't be cancelled and grabs the frame on the UI thread.
	 * doInBackground copies the frame and writes it. onPostExecute opens the show screen or
	 * reopens the camera.
	 */
	class SaveImageTask extends AsyncTask<Object, Object, String> {

		ProgressDialog progressDialog;
		Bitmap capturedBitmap;

		private final CRU_InfotechCameraActivity activity;

		SaveImageTask(CRU_InfotechCameraActivity activity) {
			this.activity = activity;
		}

		/**
		 * The outcome is read from the static path, which saveBitmap has set to the written file
		 * or to null. filePath itself is not tested.
		 */
		protected void finishSave(String filePath) {

			super.onPostExecute(filePath);
			// The next screen is opened, and isBusy cleared, only if the progress dialog is still
			// showing. A failed save stays here with the camera opened again.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (path != null) {
					Intent in = new Intent(activity, CRU_InfotechShowActivity.class);
					in.putExtra("gifPath", path);
					activity.startActivity(in);
				} else {
					activity.openCamera();
				}
				activity.isBusy = false;
			}
		}

		/**
		 * Runs off the UI thread. The frame is drawn onto a new ARGB_8888 bitmap and written as a
		 * JPEG at quality 90, named by the current millisecond time, inside getCameraDirectory.
		 * The file is then broadcast to the media scanner so gallery apps list it.
		 */
		protected String saveBitmap(Object... data) {
			Bitmap bmOverlay = null;
			if (capturedBitmap == null) {
				path = null;
				return null;
			}

			bmOverlay = Bitmap.createBitmap(capturedBitmap.getWidth(),
					capturedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmOverlay);

			canvas.drawBitmap(capturedBitmap, 0, 0, null);

			File file = getCameraDirectory();
			if (!file.exists()) {

				file.mkdirs();
			}
			File imagePath = new File(file, System.currentTimeMillis() + ".jpg");
			try {

				FileOutputStream fos = new FileOutputStream(imagePath);
				bmOverlay.compress(CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(imagePath);
				mediaScanIntent.setData(contentUri);
				activity.sendBroadcast(mediaScanIntent);
			} catch (Exception e) {
				e.printStackTrace();
				path = null;
				return null;
			}
			// The static path is set only when the file was written. finishSave passes it on to the
			// show screen as "gifPath".
			path = imagePath.getPath();
			return imagePath.getPath();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finishSave(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			return saveBitmap(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.isBusy = true;

			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Capturing...");
			progressDialog.show();
			try {

				// The frame is captured here, before the background work, and the camera was
				// already released by takePicture. If capture throws, capturedBitmap stays null and
				// nothing is saved.
				capturedBitmap = activity.gpuimg.capture();

			} catch (Throwable e) {
				Log.v("DrosteCameraActivity",
						"Error while creating watermarked camera image", e);

			}
		}
	}

	/**
	 * The timer runs duration + 1 seconds, ticking about once a second; for duration 3 that is
	 * 4000 ms. onFinish then takes the picture.
	 */
	private void startCountdown(int duration) {
		animName.setVisibility(View.VISIBLE);
		countdown = new CountdownTimerTask(this, 1000 * (duration + 1), 1000).start();
	}

	/**
	 * Cancels any earlier label timer so only one runs, and shows the label and both arrows. The
	 * label stays up for duration + 1 seconds, which is 2000 ms for the 1 passed by every caller
	 * here.
	 */
	private void startTimerWithLabel(int duration, final String text) {

		if (cTimer != null)
			cTimer.cancel();

		animName.setVisibility(View.VISIBLE);

		back.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);

		cTimer = new LabelCountdownTimer(CRU_InfotechCameraActivity.this, 1000 * (duration + 1),
				1000, text);
		cTimer.start();
	}

	class CountdownTimerTask extends CountDownTimer {

		private final CRU_InfotechCameraActivity activity;

		CountdownTimerTask(CRU_InfotechCameraActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// countdown is cleared first, so a later onResume does not restart a timer that has
			// already fired. Errors from takePicture are only logged.
			activity.countdown = null;
			activity.animName.setVisibility(View.INVISIBLE);
			activity.animName.setText("0s");
			try {
				activity.takePicture();
			} catch (Exception e) {
				Log.e("DrosteCameraActivity", e.toString());
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, rounded down by integer division.
			activity.animName.setText(millisUntilFinished / 1000 + "s");

		}
	}

	/**
	 * Shows the effect name on every tick and hides it at the end. Both arrow images are reset to
	 * their unpressed drawables on each tick and at finish.
	 */
	class LabelCountdownTimer extends CountDownTimer {

		final String label;
		private final CRU_InfotechCameraActivity activity;

		LabelCountdownTimer(CRU_InfotechCameraActivity activity, long millisInFuture, long countDownInterval,
				String label) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
			this.label = label;

		}

		@Override
		public void onFinish() {
			activity.animName.setVisibility(View.INVISIBLE);
			activity.back.setImageResource(R.drawable.left_unpresed);
			activity.next.setImageResource(R.drawable.right_unpresed);
			activity.animName.setText("0s");

		}

		@Override
		public void onTick(long millisUntilFinished) {

			activity.back.setImageResource(R.drawable.left_unpresed);
			activity.next.setImageResource(R.drawable.right_unpresed);

			activity.animName.setText(label);

		}
	}

	/**
	 * Sends the camera request again with code 2, so the answer goes through
	 * onRequestPermissionsResult like the first request.
	 */
	class CameraPermissionClickListener implements View.OnClickListener {

		final CRU_InfotechCameraActivity owner;
		final Activity activity;
		final String[] permissions;

		CameraPermissionClickListener(CRU_InfotechCameraActivity owner, Activity activity,
				String[] permissions) {
			this.owner = owner;
			this.activity = activity;
			this.permissions = permissions;
		}

		@Override
		public void onClick(View v) {
			ActivityCompat.requestPermissions(activity, permissions,
					2/* RC_HANDLE_CAMERA_PERM */);
		}
	}

	/**
	 * Sends the storage request again with code 9, which onRequestPermissionsResult treats as the
	 * storage case.
	 */
	class StoragePermissionClickListener implements View.OnClickListener {

		final CRU_InfotechCameraActivity owner;
		final Activity activity;
		final String[] permissions;

		StoragePermissionClickListener(CRU_InfotechCameraActivity owner, Activity activity,
				String[] permissions) {
			this.owner = owner;
			this.activity = activity;
			this.permissions = permissions;
		}

		@Override
		public void onClick(View v) {
			ActivityCompat.requestPermissions(activity, permissions,
					9/* RC_HANDLE_STORAGE_PERM */);
		}
	}

	/**
	 * Closes the screen when the dialog button is pressed.
	 */
	class FinishDialogListener implements DialogInterface.OnClickListener {

		final CRU_InfotechCameraActivity owner;

		FinishDialogListener(CRU_InfotechCameraActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.finish();
		}
	}

	/**
	 * Opens this app's settings page, then finishes this screen.
	 */
	class OpenSettingsAndFinishListener implements DialogInterface.OnClickListener {

		final CRU_InfotechCameraActivity owner;

		OpenSettingsAndFinishListener(CRU_InfotechCameraActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			openAppSettings(owner);
			owner.finish();
		}
	}

	class DismissDialogListener implements DialogInterface.OnClickListener {

		final CRU_InfotechCameraActivity owner;

		DismissDialogListener(CRU_InfotechCameraActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Closes the dialog, then opens this app's settings page.
	 */
	class DismissAndOpenSettingsListener implements DialogInterface.OnClickListener {

		final CRU_InfotechCameraActivity owner;

		DismissAndOpenSettingsListener(CRU_InfotechCameraActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			openAppSettings(owner);
		}
	}

	/**
	 * Shared filter center in 0..1, starting at the middle. onTouchEvent changes it in place, and
	 * every effect change applies it to the new filter, so the center survives switching.
	 */
	private PointF pointF = new PointF(0.5F, 0.5F);

	/**
	 * Set at the shutter press and in each task's onPreExecute. It is cleared in a task's finish
	 * step, and only there, while its dialog is still showing.
	 */
	private boolean isBusy = false;

	private Animation anim;

	/**
	 * The argument is the current ratioFlg. true switches to ratio 1 and stores false; false
	 * switches to ratio 0 and stores true.
	 */
	private void toggleRatio(Boolean flg) {
		if (flg == true) {
			gpuimg.setRatio(1f);
			ratioFlg = false;
		} else {
			gpuimg.setRatio(0f);
			ratioFlg = true;
		}
	}

	/**
	 * Filter currently set on gpuimg. setupFilter and the arrow listeners replace this initial
	 * instance, and setFilterCenter moves its center.
	 */
	private CRU_InfotechGPUImageBulgeDistortionFilter gFilter = new CRU_InfotechGPUImageBulgeDistortionFilter();

	/**
	 * True when the current effect is one of the two moving Droste effects. takePicture uses it to
	 * choose the frame-series task over the JPEG task.
	 */
	private boolean saveAsGif = false;

	private boolean isMovingAnim(CRU_Infotechanim anim) {

		if (anim == CRU_Infotechanim.DROSTE_SPIRAL_MOVING) {
			return true;
		} else if (anim == CRU_Infotechanim.DROSTE_SQUARE_MOVING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets CRU_InfotechCamAnim.current to -1 before asking for the next filter, then casts that
	 * filter to the bulge type. The cast throws if the filter is of another type.
	 */
	private void setupFilter() {

		CRU_InfotechCamAnim.current = -1;

		GPUImageFilter filter = CRU_InfotechCamAnim.getNextFilter();

		CRU_Infotechanim cAnim = CRU_InfotechCamAnim.getCurrentAnim();
		saveAsGif = isMovingAnim(cAnim);

		gFilter = (CRU_InfotechGPUImageBulgeDistortionFilter) filter;
		gpuimg.setFilter(gFilter);
		gFilter.setCenter(pointF);

		String text = CRU_InfotechCamAnim.getCurrentName();
		startTimerWithLabel(1, text);

	}

	/**
	 * Used between captured frames. An interruption is printed and swallowed, and the thread's
	 * interrupted status is left cleared, as Thread.sleep does when it throws.
	 */
	private void sleepQuietly(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Captures ten frames from gpuimg about 200 ms apart on a background thread. Each frame is
	 * scaled so its longer side is 480 px, and the list is passed to CRU_InfotechSetCam.saveGif.
	 */
	class GifCaptureTask extends AsyncTask<Object, Object, String> {

		ProgressDialog progressDialog;
		List<Bitmap> listBitmap;

		private final CRU_InfotechCameraActivity activity;

		GifCaptureTask(CRU_InfotechCameraActivity activity) {
			this.activity = activity;
			listBitmap = new ArrayList<Bitmap>();
		}

		/**
		 * Goes by the static path, not filePath. On success it opens the show screen and also
		 * finishes this activity, unlike finishSave; otherwise it reopens the camera.
		 */
		protected void finishGif(String filePath) {

			super.onPostExecute(filePath);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (path != null) {
					Intent in = new Intent(activity, CRU_InfotechShowActivity.class);
					in.putExtra("gifPath", path);
					activity.startActivity(in);
					finish();
				} else {
					activity.openCamera();
				}
				activity.isBusy = false;

			}
		}

		protected String buildGif(Object... data) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.ic_launcher);

				for (int i = 0; i < 10; i++) {
					bitmap = activity.gpuimg.capture();

					float width = bitmap.getWidth();
					float height = bitmap.getHeight();

					// Example: a 1080x1920 portrait frame becomes 270x480 (480 / 1920 × 1080 =
					// 270). A 1920x1080 landscape frame becomes 480x270.
					if (height > width) {
						float imageHeight = 480;
						float imageWidth = imageHeight / height * width;

						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) imageWidth, (int) imageHeight, false);
					} else {
						float imageWidth = 480;
						float imageHeight = imageWidth / width * height;

						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) imageWidth, (int) imageHeight, false);
					}

					listBitmap.add(bitmap);

					activity.sleepQuietly(200);
				}

			} catch (Exception e) {
				// A frame that can't be captured saves nothing.
				e.printStackTrace();
				path = null;
				return null;
			}

			// The return value of saveGif becomes the task result handed to finishGif.
			return CRU_InfotechSetCam.saveGif(activity, 150, 0, listBitmap);

		}

		@Override
		protected String doInBackground(Object... params) {

			return buildGif(params);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			finishGif(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			activity.isBusy = true;

			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Capturing...");
			progressDialog.show();

		}
	}

	/**
	 * A folder named after the app_name string directly under external storage. mkdir creates only
	 * that last level and its result is not checked.
	 */
	public File getCameraDirectory() {

		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));

		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}

		return file;

	}

	/**
	 * Both effect arrows do nothing while isBusy is set. Each installs the next or previous
	 * filter, reapplies pointF, updates saveAsGif and shows the effect name for two seconds.
	 */
	private void bindButtons() {

		back = (ImageView) findViewById(R.id.back);
		cam = (ImageView) findViewById(R.id.cam);
		next = (ImageView) findViewById(R.id.next);

		back.setOnClickListener(new PrevEffectListener(this));

		next.setOnClickListener(new View.OnClickListener() {

			final CRU_InfotechCameraActivity owner = CRU_InfotechCameraActivity.this;

			@Override
			public void onClick(View v) {

				if (!owner.isBusy) {

					CRU_InfotechGPUImageBulgeDistortionFilter filter = (CRU_InfotechGPUImageBulgeDistortionFilter) CRU_InfotechCamAnim
							.getNextFilter();
					CRU_Infotechanim cAnim = CRU_InfotechCamAnim.getCurrentAnim();
					saveAsGif = owner.isMovingAnim(cAnim);

					gFilter = filter;

					gpuimg.setFilter(gFilter);
					gFilter.setCenter(pointF);

					String text = CRU_InfotechCamAnim.getCurrentName();

					cAnim = CRU_InfotechCamAnim.getCurrentAnim();
					saveAsGif = owner.isMovingAnim(cAnim);

					startTimerWithLabel(1, text);

				}
			}
		});

	}

	/**
	 * timer_lay and timer carry identical listeners. Each click cycles duration 0, 3, 5, 10 and
	 * back to 0, showing the value in sec; any other value resets to 0 and hides sec.
	 */
	private void bindTimerViews() {
		timer = (ImageView) findViewById(R.id.timer);
		timer_lay = (RelativeLayout) findViewById(R.id.timer_lay);
		sec = (TextView) findViewById(R.id.sec);
		animName = (TextView) findViewById(R.id.animName);

		sec.setVisibility(View.VISIBLE);
		timer_lay.setOnClickListener(new View.OnClickListener() {

			final CRU_InfotechCameraActivity owner = CRU_InfotechCameraActivity.this;

			@Override
			public void onClick(View v) {

				switch (owner.duration) {
				case 0:
					sec.setVisibility(View.VISIBLE);
					duration = 3;
					sec.setText("3s");
					break;
				case 3:
					sec.setVisibility(View.VISIBLE);
					duration = 5;
					sec.setText("5s");
					break;
				case 5:
					sec.setVisibility(View.VISIBLE);
					duration = 10;
					sec.setText("10s");
					break;
				case 10:
					sec.setVisibility(View.VISIBLE);
					duration = 0;
					sec.setText("0s");
					break;

				default:
					sec.setVisibility(View.INVISIBLE);
					duration = 0;
					sec.setText("0s");
					break;
				}
			}
		});

		timer.setOnClickListener(new View.OnClickListener() {

			final CRU_InfotechCameraActivity owner = CRU_InfotechCameraActivity.this;

			@Override
			public void onClick(View v) {

				switch (owner.duration) {
				case 0:
					sec.setVisibility(View.VISIBLE);
					duration = 3;
					sec.setText("3s");
					break;
				case 3:
					sec.setVisibility(View.VISIBLE);
					duration = 5;
					sec.setText("5s");
					break;
				case 5:
					sec.setVisibility(View.VISIBLE);
					duration = 10;
					sec.setText("10s");
					break;
				case 10:
					sec.setVisibility(View.VISIBLE);
					duration = 0;
					sec.setText("0s");
					break;

				default:
					sec.setVisibility(View.INVISIBLE);
					duration = 0;
					sec.setText("0s");
					break;
				}
			}
		});
	}

	/**
	 * The left arrow counterpart of the next listener, using getPreviousFilter and the same isBusy
	 * guard.
	 */
	class PrevEffectListener implements View.OnClickListener {

		final CRU_InfotechCameraActivity owner;

		PrevEffectListener(CRU_InfotechCameraActivity owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {

			if (!owner.isBusy) {

				gFilter = (CRU_InfotechGPUImageBulgeDistortionFilter) CRU_InfotechCamAnim
						.getPreviousFilter();
				gpuimg.setFilter(gFilter);
				gFilter.setCenter(pointF);
				String text = CRU_InfotechCamAnim.getCurrentName();

				CRU_Infotechanim cAnim = CRU_InfotechCamAnim.getCurrentAnim();
				saveAsGif = owner.isMovingAnim(cAnim);
				startTimerWithLabel(1, text);

			}
		}
	}

}
