/*
 * Robolectric tests for the start screen. They check that it is the launcher entry and that it
 * asks for storage only when access is missing. They also check that its buttons open their
 * screens and that a picker result becomes the photo screen's imgUrl extra. setUp grants storage
 * before building the screen, so the default screen requests nothing. pick drives one full round
 * trip through the picker.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CRU_InfotechMainActivityTest {

	/**
	 * Listed in the same order onCreate requests them, which assertArrayEquals depends on.
	 */
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private CRU_InfotechMainActivity activity;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		activity = Robolectric.buildActivity(CRU_InfotechMainActivity.class).setup().get();
	}

	@Test
	public void launcherIntentOpensTheMainScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(CRU_InfotechMainActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void storageAccessIsAskedOnlyWhenNotGranted() {
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Access is denied only for a second screen; the first was built with access and made no
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
		CRU_InfotechMainActivity asking = Robolectric.buildActivity(CRU_InfotechMainActivity.class).setup().get();
		assertArrayEquals(STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void cameraAndMyCreationOpenTheirScreens() {
		activity.findViewById(R.id.camera).performClick();
		assertEquals(CRU_InfotechCameraActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.creation).performClick();
		assertEquals(CRU_InfotechMyCreation.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedFileOpensThePhotoScreenWithItsPath() {
		// A file Uri's own path must be passed on unchanged.
		Intent photo = pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
		assertEquals(CRU_InfotechPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/a.jpg", photo.getStringExtra("imgUrl"));
	}

	@Test
	public void pickedContentUriIsResolvedThroughItsDataColumn() {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A fake one-row cursor for this Uri: moveToFirst finds the row. The column check fails
		// the test if any column other than DATA is asked for.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}

			@Override
			public String getString(int column) {
				return "/sdcard/DCIM/b.jpg";
			}

			// Nothing to release, but the screen calls close after reading, so it must exist.
			@Override
			public void close() {
			}
		});
		assertEquals("/sdcard/DCIM/b.jpg", pick(Activity.RESULT_OK, new Intent().setData(picked)).getStringExtra("imgUrl"));
	}

	@Test
	public void cancelledPickOpensNothing() {
		// With RESULT_CANCELED and no data, no screen is started, so pick returns null.
		assertNull(pick(Activity.RESULT_CANCELED, null));
	}

	private Intent pick(int resultCode, Intent result) {
		// Clicking Photo starts the picker for a result. Its request is kept so the answer can be
		// sent back through receiveResult. Whatever the screen starts after that is returned.
		activity.findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).receiveResult(request.intent, resultCode, result);
		return shadowOf(activity).getNextStartedActivity();
	}
}
