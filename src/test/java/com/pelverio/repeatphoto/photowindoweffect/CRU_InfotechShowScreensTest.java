/*
 * Robolectric tests for the screens that show a saved picture, the My Creation grid, and
 * CRU_InfotechSetCam's bitmap loading and sample size. open starts a screen with the file's path
 * as the gifPath extra. gif writes a small two-frame GIF with Glide's encoder. After every test,
 * tearDown resets Glide and the file provider, so each test starts them afresh.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechSetCam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CRU_InfotechShowScreensTest {

	@After
	public void tearDown() throws Exception {
		TestHost.resetGlide();
		TestHost.resetFileProvider();
	}

	private static <T extends Activity> T open(Class<T> screen, File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("gifPath", file.getPath());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static File gif(File file) throws Exception {
		// The app folder may not exist yet, so its parent folders are made first.
		file.getParentFile().mkdirs();
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		try (FileOutputStream out = new FileOutputStream(file)) {
			encoder.start(out);
			// Two frames of 40 by 20, red then blue. finish writes the end of the GIF before the
			// stream closes.
			for (int color : new int[] { 0xffff0000, 0xff0000ff }) {
				Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
				frame.eraseColor(color);
				encoder.addFrame(frame);
			}
			encoder.finish();
		}
		return file;
	}

	@Test
	public void showDisplaysAJpegAndAGifFittedToTheScreen() throws Exception {
		// Both files are twice as wide as they are high: 200 by 100 and 40 by 20. Each must fill
		// the screen width at half that height.
		File[] files = { TestHost.jpeg(new File(TestHost.appFolder(), "1.jpg"), 200, 100, 0),
				gif(new File(TestHost.appFolder(), "2.gif")) };
		for (File file : files) {
			ImageView img = open(CRU_InfotechShowActivity.class, file).findViewById(R.id.img);
			// Glide loads off the main thread, so this polls up to 50 times at 100 ms each, 5
			// seconds in all, idling the main looper between checks.
			for (int i = 0; i < 50 && img.getDrawable() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			assertNotNull(file.getName(), img.getDrawable());
			// Only the .gif file must come back as a GifDrawable.
			assertEquals(file.getName().endsWith(".gif"), img.getDrawable() instanceof GifDrawable);
			int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
			assertEquals(screenWidth, img.getLayoutParams().width);
			assertEquals(screenWidth / 2, img.getLayoutParams().height);
		}
	}

	@Test
	public void aFileThatIsNoPictureOpensBothViewersEmpty() throws Exception {
		// Text saved under a picture name: both viewers must still open, leaving the image at
		// width 0.
		File note = new File(TestHost.appFolder(), "1.gif");
		note.getParentFile().mkdirs();
		Files.write(note.toPath(), "no picture".getBytes());
		for (Class<? extends Activity> screen : Arrays.asList(CRU_InfotechShowActivity.class,
				CRU_InfotechViewActivity.class)) {
			ImageView img = open(screen, note).findViewById(R.id.img);
			assertEquals(0, img.getLayoutParams().width);
		}
	}

	@Test
	public void shareSendsTheFileThroughTheProviderWithReadAccess() throws Exception {
		File file = TestHost.jpeg(new File(TestHost.appFolder(), "1.jpg"), 20, 10, 0);
		for (Class<? extends Activity> screen : Arrays.asList(CRU_InfotechShowActivity.class,
				CRU_InfotechViewActivity.class)) {
			Activity shown = open(screen, file);
			shown.findViewById(R.id.share).performClick();
			// The share button starts a chooser that wraps an ACTION_SEND intent.
			Intent chooser = shadowOf(shown).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			// Without the read grant, the receiving app could not open the content Uri.
			assertTrue(screen.getSimpleName(), (send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(shown.getPackageName() + ".fileprovider", stream.getAuthority());
			// Reading through the provider must give back the file's exact bytes.
			try (InputStream in = shown.getContentResolver().openInputStream(stream)) {
				assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
			}
		}
	}

	@Test
	public void deleteRemovesTheFileAndGoesToTheMainScreenUnlessItIsAlreadyGone() throws Exception {
		File file = TestHost.jpeg(new File(TestHost.appFolder(), "1.jpg"), 20, 10, 0);
		CRU_InfotechShowActivity show = open(CRU_InfotechShowActivity.class, file);
		show.findViewById(R.id.delete).performClick();
		assertFalse(file.exists());
		assertEquals("Photo Deleted Succesfully", ShadowToast.getTextOfLatestToast());
		assertEquals(CRU_InfotechMainActivity.class.getName(),
				shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertTrue(show.isFinishing());

		// The same path, now deleted: delete must do nothing, neither finishing nor starting a
		// screen.
		CRU_InfotechShowActivity again = open(CRU_InfotechShowActivity.class, file);
		again.findViewById(R.id.delete).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void myCreationListsTheFolderInReverseAndOpensTheViewScreen() throws Exception {
		TestHost.jpeg(new File(TestHost.appFolder(), "1.jpg"), 20, 10, 0);
		gif(new File(TestHost.appFolder(), "2.gif"));
		// File.list order is unspecified, so the expected order is this same listing reversed
		// rather than a hand-sorted list of names.
		List<String> listed = Arrays.asList(TestHost.appFolder().list());
		Collections.reverse(listed);
		CRU_InfotechMyCreation creation = Robolectric.buildActivity(CRU_InfotechMyCreation.class).setup().get();
		GridView grid = creation.findViewById(R.id.PhoneImageGrid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(new File(TestHost.appFolder(), listed.get(0)).getPath(), creation.imagePaths.get(0));

		// The thumbnail at position 1 must open the view screen on the second path of the reversed
		// listing.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImage).performClick();
		Intent view = shadowOf(creation).getNextStartedActivity();
		assertEquals(CRU_InfotechViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(new File(TestHost.appFolder(), listed.get(1)).getPath(), view.getStringExtra("gifPath"));
	}

	@Test
	public void myCreationWithoutItsFolderShowsAnEmptyGrid() {
		CRU_InfotechMyCreation creation = Robolectric.buildActivity(CRU_InfotechMyCreation.class).setup().get();
		assertEquals(0, ((GridView) creation.findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());
	}

	@Test
	public void viewScreenGoesBackToMyCreation() throws Exception {
		CRU_InfotechViewActivity view = open(CRU_InfotechViewActivity.class,
				TestHost.jpeg(new File(TestHost.appFolder(), "1.jpg"), 20, 10, 0));
		view.findViewById(R.id.back).performClick();
		assertEquals(CRU_InfotechMyCreation.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view.isFinishing());
	}

	@Test
	public void getBitmapTurnsAPhotoUprightAndSubsamplesIt() throws Exception {
		File photo = TestHost.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 400, 200,
				ExifInterface.ORIENTATION_ROTATE_90);
		// Worked through: the upright photo is 200 by 400. Against a request of 100 by 100 with
		// the sides swapped, the ratios are 2 and 4, so the smaller one, 2, is used. The photo
		// decodes at 200 by 100 and turns to 100 by 200, red on top.
		Bitmap bitmap = CRU_InfotechSetCam.getBitmap(RuntimeEnvironment.getApplication(), 100, 100, false,
				Uri.fromFile(photo), null);
		assertEquals(100, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
		assertTrue(TestHost.isRed(bitmap.getPixel(50, 10)));
		assertFalse(TestHost.isRed(bitmap.getPixel(50, 190)));

		// A lookup that finds no row gives no bitmap.
		Uri unknown = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(unknown, new BaseCursor() {

			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
			}
		});
		assertNull(CRU_InfotechSetCam.getBitmap(RuntimeEnvironment.getApplication(), 100, 100, true, unknown, null));
	}

	@Test
	public void sampleSizeIsTheSmallerRatioRoundedDownToAPowerOfTwo() {
		BitmapFactory.Options photo = new BitmapFactory.Options();
		photo.outWidth = 4000;
		photo.outHeight = 3000;
		// Worked through for 1000 by 1000: the ratios are 4 and 3, the smaller is 3, and rounded
		// down to a power of two that gives 2. The same rule gives 4 for 500 (ratios 8 and 6), 8
		// for 250 (16 and 12) and 16 for 100 (40 and 30). The full size gives 1.
		assertEquals(1, CRU_InfotechSetCam.setBitmapSize(photo, 4000, 3000, 1));
		assertEquals(2, CRU_InfotechSetCam.setBitmapSize(photo, 1000, 1000, 1));
		assertEquals(4, CRU_InfotechSetCam.setBitmapSize(photo, 500, 500, 1));
		assertEquals(8, CRU_InfotechSetCam.setBitmapSize(photo, 250, 250, 1));
		assertEquals(16, CRU_InfotechSetCam.setBitmapSize(photo, 100, 100, 1));
		// Turned a quarter, the height is measured against the requested width.
		photo.outHeight = 1000;
		// Unturned, 4000 by 1000 against 100 by 1000 gives ratios of 40 and 1, so the sample size
		// is 1.
		assertEquals(1, CRU_InfotechSetCam.setBitmapSize(photo, 100, 1000, 1));
		// Orientation 6 is ExifInterface.ORIENTATION_ROTATE_90, and under it the test expects 2.
		assertEquals(2, CRU_InfotechSetCam.setBitmapSize(photo, 100, 1000, 6));
	}
}
