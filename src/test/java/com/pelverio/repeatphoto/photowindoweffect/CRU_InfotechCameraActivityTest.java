/*
 * Robolectric tests for the camera screen. They cover which Droste filter and label each next or
 * back click gives, and how dragging moves the filter centre. They also cover the camera
 * permission flow, the self-timer, the front/back switch, and what the shutter saves or does when
 * saving fails. setUp makes the device report GL ES 2.0 and two cameras, and grants camera access.
 * open grants any extra permissions, builds the screen and runs its posted tasks. Private state is
 * read through TestHost.field.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.gpuimage.CRU_InfotechDrosteSpiralFilter;
import com.km.gpuimage.CRU_InfotechDrosteSpiralMovingFilter;
import com.km.gpuimage.CRU_InfotechDrosteSquareFilter;
import com.km.gpuimage.CRU_InfotechDrosteSquareMovingFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CRU_InfotechCameraActivityTest {

	private CRU_InfotechCameraActivity activity;
	private GPUImageView gpu;

	@Before
	public void setUp() {
		ConfigurationInfo gl = new ConfigurationInfo();
		// 0x20000 encodes GL ES version 2.0, with the major version in the high 16 bits. It is
		// reported so that the GPU view can be used.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gl);
		// Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so both a back and a front
		// camera exist.
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private void open(String... permissions) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		activity = Robolectric.buildActivity(CRU_InfotechCameraActivity.class).setup().get();
		gpu = activity.findViewById(R.id.gpu);
		// Runs the tasks posted during start-up before any assertion looks at the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String effectName() {
		// Idles first, because the label may be set by a posted task.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.animName)).getText().toString();
	}

	private PointF filterCenter() throws Exception {
		return TestHost.field(gpu.getFilter(), "center");
	}

	private void move(float x, float y) {
		// A lone ACTION_MOVE with no ACTION_DOWN before it, in window coordinates, sent through
		// the activity.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	@Test
	public void opensOnSquareAnimationWithItsFilterOnTheView() {
		open();
		assertEquals("Square Animation", effectName());
		assertTrue(gpu.getFilter() instanceof CRU_InfotechDrosteSquareMovingFilter);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void cameraAccessIsAskedAgainAfterADenialAndTheGrantOpensTheCameraOnce() throws Exception {
		// Camera access is denied with a rationale pending, so starting the screen asks for access
		// instead of opening the camera.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		ActivityController<CRU_InfotechCameraActivity> screen = Robolectric
				.buildActivity(CRU_InfotechCameraActivity.class).setup();
		activity = screen.get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
		// The system's dialog pauses the screen; the grant comes back before it resumes.
		screen.pause();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant itself opened this camera. Resume must keep the same object and not release
		// it, so the camera is opened exactly once.
		Camera opened = TestHost.field(activity, "mCamera");
		screen.resume();
		assertSame(opened, TestHost.field(activity, "mCamera"));
		assertFalse(shadowOf(opened).isReleased());
	}

	@Test
	public void nextAndBackCycleThroughTheEffectsKeepingTheDraggedCentre() throws Exception {
		open();
		// A drag 20 pixels right of and 30 above the middle, close enough to move the centre.
		move(gpu.getWidth() / 2f + 20, gpu.getHeight() / 2f - 30);
		PointF dragged = new PointF(filterCenter().x, filterCenter().y);
		// Starting from Square Animation, four next clicks go round the whole cycle and come back
		// to it. Back from there steps one place, to Spiral.
		String[] names = { "Spiral Animation", "Square", "Spiral", "Square Animation" };
		Class<?>[] filters = { CRU_InfotechDrosteSpiralMovingFilter.class, CRU_InfotechDrosteSquareFilter.class, CRU_InfotechDrosteSpiralFilter.class,
				CRU_InfotechDrosteSquareMovingFilter.class };
		for (int i = 0; i < 4; i++) {
			activity.findViewById(R.id.next).performClick();
			assertEquals(names[i], effectName());
			assertSame(filters[i], gpu.getFilter().getClass());
			// The dragged centre must carry over to every new filter.
			assertEquals(dragged, filterCenter());
		}
		activity.findViewById(R.id.back).performClick();
		assertEquals("Spiral", effectName());
		assertSame(CRU_InfotechDrosteSpiralFilter.class, gpu.getFilter().getClass());
		assertEquals(dragged, filterCenter());
	}

	@Test
	public void onlyADragNearTheCentreMovesTheFilterCentre() throws Exception {
		open();
		float w = gpu.getWidth(), h = gpu.getHeight();
		// Far from the centre, so the move is ignored and the default (0.5, 0.5) stays.
		move(10, 10);
		assertEquals(new PointF(0.5f, 0.5f), filterCenter());
		// Worked example: on a view 400 wide and 600 high, this touches (240, 320). The expected
		// centre is then (320/600, 240/400), about (0.533, 0.6).
		move(w / 2 + 40, h / 2 + 20);
		// The centre is kept as (top, left) fractions of the view.
		assertEquals(new PointF((h / 2 + 20) / h, (w / 2 + 40) / w), filterCenter());
	}

	@Test
	public void selfTimerCyclesThroughItsDelays() {
		open();
		TextView sec = activity.findViewById(R.id.sec);
		View[] controls = { activity.findViewById(R.id.timer), activity.findViewById(R.id.timer_lay) };
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++) {
			// The clicks alternate between the timer icon and its layout, so both must advance the
			// same delay: 0 to 3, 5, 10 and back to 0.
			controls[i % 2].performClick();
			shown[i] = sec.getText().toString();
		}
		assertArrayEquals(new String[] { "3s", "5s", "10s", "0s" }, shown);
	}

	@Test
	public void selfTimerLeftBeforeItEndsShootsOnlyOnceTheScreenIsBack() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<CRU_InfotechCameraActivity> screen = Robolectric
				.buildActivity(CRU_InfotechCameraActivity.class).setup();
		activity = screen.get();
		// One click sets the timer to 3 seconds.
		activity.findViewById(R.id.timer).performClick();
		activity.onTakePhotoClick(null);
		screen.pause();
		// Five seconds pass while the screen is paused, past the 3-second delay, yet nothing is
		// shown. The countdown must not shoot while the screen is in the background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(ShadowDialog.getLatestDialog());
		screen.resume();
		// After resuming, the shot is taken and saved within another five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestHost.savedAndShown(activity);
	}

	@Test
	public void switchCameraChangesCameraAndIcon() {
		open();
		activity.findViewById(R.id.cam).performClick();
		// The first click opens the back camera and shows the front-camera icon, which is the
		// camera a further click switches to.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.camera_front,
				shadowOf(activity.findViewById(R.id.cam).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.cam).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.camera_back,
				shadowOf(activity.findViewById(R.id.cam).getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shutterOnAStillEffectSavesAJpegAndShowsIt() throws Exception {
		open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Two steps on from Square Animation reach Square, a still effect.
		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.next).performClick();
		assertEquals("Square", effectName());
		activity.onTakePhotoClick(null);
		File saved = TestHost.savedAndShown(activity);
		assertTrue(saved.getName().endsWith(".jpg"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		// The saved JPEG must be exactly as wide as the preview view.
		assertEquals(gpu.getWidth(), bounds.outWidth);
	}

	@Test
	public void shutterOnAMovingEffectSavesATenFrameGif() throws Exception {
		open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The first effect moves, so the shot is saved as a GIF, and the camera screen then
		// finishes.
		activity.onTakePhotoClick(null);
		File saved = TestHost.savedAndShown(activity);
		assertEquals(10, TestHost.gifFrames(saved.getPath()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedSaveStaysOnTheCameraWithTheCameraOpenAndTheShutterFree() throws Exception {
		open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Storage that can't be written: a file stands where the app folder goes.
		TestHost.appFolder().getParentFile().mkdirs();
		TestHost.appFolder().createNewFile();
		// Shot 0 fails at the write, and shot 1 fails earlier, at the capture. Each shot must add
		// exactly one dialog, which TestHost.closed leaves not showing. Each must also start no
		// screen and keep mCamera open.
		for (int shot = 0; shot < 2; shot++) {
			if (shot == 1) {
				// A still effect whose frame can't be captured, since the preview has no size.
				activity.findViewById(R.id.next).performClick();
				activity.findViewById(R.id.next).performClick();
				// Measuring the GL surface child to 0 by 0 leaves the preview with no size.
				int none = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
				gpu.getChildAt(0).measure(none, none);
			}
			// The second shot can only run if the first failure freed the shutter.
			activity.onTakePhotoClick(null);
			assertEquals(shot + 1, ShadowDialog.getShownDialogs().size());
			assertFalse(TestHost.closed(ShadowDialog.getLatestDialog()).isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertNotNull(TestHost.field(activity, "mCamera"));
		}
	}

	@Test
	public void shutterWithoutStoragePermissionOnlyAsksForIt() throws Exception {
		// Also after an earlier denial, when the system would show a rationale.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		open();
		activity.onTakePhotoClick(null);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Idling lets the request appear as the system's permission activity. It must be the only
		// screen started, and nothing may be written to the app folder.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(TestHost.appFolder().exists() && TestHost.appFolder().list().length > 0);
	}
}
