/*
 * Static helpers shared by the Robolectric tests. Some build inputs, such as a JPEG with a red
 * left half, a blue right half and an optional EXIF orientation. Some wait by idling the main
 * looper in 50 ms steps until a screen opens or a dialog closes. Others check results: the show
 * screen's gifPath, a GIF's frame count, whether a pixel is red. The two reset helpers use
 * reflection to clear static FileProvider and Glide state that would otherwise carry over from one
 * test to the next.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

/** What the tests share: test pictures, the app folder, waiting for a screen, private and static state. */
final class TestHost {

	private TestHost() {
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// Starts at the runtime class and walks up through its superclasses, so a private field
		// declared in a parent is found too. If no class declares the name, getSuperclass returns
		// null past Object and the next lookup throws NullPointerException. The cast to T is not
		// checked here, so a wrong type fails later, at the caller.
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	/** Runs the main looper until the activity starts another one, or gives up after 20 s. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// 400 passes of 50 ms give the 20 s limit. Idling before each check lets posted work start
		// the activity first. getNextStartedActivity consumes the intent it returns.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		// A time-out gives null, so savedAndShown then fails with NullPointerException on
		// show.getComponent().
		return null;
	}

	/** Runs the main looper until the dialog closes, or gives up after 20 s. */
	static Dialog closed(Dialog dialog) throws InterruptedException {
		// The dialog is returned whether or not it closed in time, so the caller must still check
		// isShowing.
		for (int i = 0; i < 400 && dialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return dialog;
	}

	/** Waits for the activity to open the show screen, and returns the file it shows, in the app folder. */
	static File savedAndShown(Activity activity) throws InterruptedException {
		Intent show = nextStarted(activity);
		assertEquals(CRU_InfotechShowActivity.class.getName(), show.getComponent().getClassName());
		File saved = new File(show.getStringExtra("gifPath"));
		// Requires the GIF to sit directly in the app folder, not in a subfolder of it.
		assertEquals(appFolder(), saved.getParentFile());
		return saved;
	}

	static File appFolder() {
		// Robolectric gives each test a new external storage folder, so this path changes from
		// test to test.
		return new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	/** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
	static File jpeg(File file, int width, int height, int orientation) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the left half makes only columns 0 to width/2 - 1 red. With width 101, the
		// 50 left columns are red and the other 51 are blue.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Orientation 0 writes no EXIF tag at all.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	static boolean isRed(int pixel) {
		// The loose thresholds allow for JPEG error. For example, (200, 10, 30) counts as red,
		// while pure blue (0, 0, 255) does not.
		return Color.red(pixel) > 180 && Color.blue(pixel) < 80;
	}

	static int gifFrames(String path) throws Exception {
		return new GifHeaderParser().setData(Files.readAllBytes(new File(path).toPath())).parseHeader()
				.getNumFrames();
	}

	/**
	 * FileProvider keeps its roots per authority in a static cache that outlives a test, while every test
	 * gets a new external storage folder.
	 */
	static void resetFileProvider() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	static void resetGlide() throws Exception {
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		// tearDown is static, so it is invoked on null. It drops the Glide singleton, so the next
		// use builds a new one.
		tearDown.invoke(null);
	}
}
