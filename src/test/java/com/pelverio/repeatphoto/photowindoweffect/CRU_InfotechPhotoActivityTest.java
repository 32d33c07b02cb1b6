/*
 * Robolectric tests for the photo window screen, run with native graphics on a 400 by 200 JPEG
 * tagged as turned a quarter. They check that the photo loads upright and fitted, and that
 * dragging the quad's corner moves the nested quads but never past the photo. They also check that
 * each shape button builds six nested shapes and marks itself pressed, shape moving and resizing,
 * restore, the animation toggle, and save on success and failure. View state is read through
 * TestHost.field, and tearDown resets the file provider.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechSetCanvas;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechWindowView;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechsetPath;
import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechsetRect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CRU_InfotechPhotoActivityTest {

	/**
	 * The button order matches shape numbers 1 to 6 passed to CRU_InfotechsetRect.DrawShape. It
	 * also matches the drawables at the same index in PLAIN and PRESSED.
	 */
	private static final int[] SHAPE_BUTTONS = { R.id.heart, R.id.circle, R.id.bricks, R.id.oval, R.id.tringle, R.id.rect };
	private static final int[] PLAIN = { R.drawable.heart, R.drawable.circle, R.drawable.bricks, R.drawable.oval,
			R.drawable.triangle, R.drawable.rectangle };
	private static final int[] PRESSED = { R.drawable.heart_presed, R.drawable.circle_presed, R.drawable.bricbs_presed,
			R.drawable.oval_presed, R.drawable.triangle_presed, R.drawable.rectangle_presed };

	private CRU_InfotechPhotoActivity activity;
	private CRU_InfotechWindowView view;

	@Before
	public void setUp() throws Exception {
		// Made by TestHost.jpeg at 400 by 200 with an EXIF rotation of 90. The load test expects
		// its left half to be red.
		File photo = TestHost.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 400, 200,
				ExifInterface.ORIENTATION_ROTATE_90);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRU_InfotechPhotoActivity.class)
				.putExtra("imgUrl", photo.getPath());
		activity = Robolectric.buildActivity(CRU_InfotechPhotoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		view = activity.findViewById(R.id.vieee);
	}

	@After
	public void tearDown() throws Exception {
		TestHost.resetFileProvider();
	}

	private void touch(int action, float x, float y) {
		// Events go straight to the window view, in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private RectF photoRect() throws Exception {
		return TestHost.field(view, "rectf");
	}

	@Test
	public void photoLoadsUprightAndFittedIntoTheView() throws Exception {
		Bitmap bitmap = TestHost.field(view, "bitmap");
		// The 400x200 photo is turned a quarter: its red left half is now on top.
		assertEquals(2f, (float) bitmap.getHeight() / bitmap.getWidth(), 0.02f);
		assertTrue(TestHost.isRed(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4)));
		assertFalse(TestHost.isRed(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 3 / 4)));
		// Fitted to the view's full height, the upright 1:2 photo is half as wide as it is tall
		// and centred across the view.
		RectF fitted = photoRect();
		assertEquals(view.getHeight(), fitted.height(), 0.5f);
		assertEquals(fitted.height() / 2, fitted.width(), 1f);
		assertEquals(view.getWidth() / 2f, fitted.centerX(), 0.5f);
	}

	@Test
	public void draggedCornerMovesAndTheNestedQuadsFollowButNotOffThePhoto() throws Exception {
		CRU_InfotechsetPath quad = TestHost.field(view, "activeQuad");
		List<CRU_InfotechsetPath> levels = TestHost.field(view, "listPath");
		// Copied, because the drag changes quad.pf1 in place.
		PointF corner = new PointF(quad.pf1.x, quad.pf1.y);
		drag(corner.x, corner.y, -8, -6);
		assertEquals(new PointF(corner.x - 8, corner.y - 6), quad.pf1);
		RectF photo = photoRect();
		RectF outer = levels.get(0).rect();
		// The corner's position as a fraction of the photo. Level 1's corner must sit at that same
		// fraction of level 0's bounds.
		float fx = (quad.pf1.x - photo.left) / photo.width(), fy = (quad.pf1.y - photo.top) / photo.height();
		assertEquals(outer.left + outer.width() * fx, levels.get(1).pf1.x, 0.01f);
		assertEquals(outer.top + outer.height() * fy, levels.get(1).pf1.y, 0.01f);

		// Dragging a whole photo width to the left would leave the photo, so the corner must stay
		// where the first drag put it.
		drag(quad.pf1.x, quad.pf1.y, -photo.width(), 0);
		assertEquals(new PointF(corner.x - 8, corner.y - 6), quad.pf1);
	}

	@Test
	public void eachShapeButtonBuildsItsNestedShapeAndAloneIsPressed() throws Exception {
		RectF photo = photoRect();
		// The outermost shape is expected to be the photo rectangle halved about its centre, with
		// its edges truncated to whole pixels.
		RectF half = new RectF(photo);
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f, photo.centerX(), photo.centerY());
		matrix.mapRect(half);
		Rect outer = new Rect((int) half.left, (int) half.top, (int) half.right, (int) half.bottom);
		for (int shape = 0; shape < 6; shape++) {
			activity.findViewById(SHAPE_BUTTONS[shape]).performClick();
			List<CRU_InfotechSetCanvas> levels = TestHost.field(view, "listCanvas");
			assertEquals(6, levels.size());
			// The paths are compared as the point lists that Path.approximate gives at an error of
			// 0.5, within 0.01.
			assertArrayEquals(CRU_InfotechsetRect.DrawShape(shape + 1, outer).approximate(0.5f),
					levels.get(0).path().approximate(0.5f), 0.01f);
			for (int other = 0; other < 6; other++) {
				ImageView button = activity.findViewById(SHAPE_BUTTONS[other]);
				assertEquals(other == shape ? PRESSED[other] : PLAIN[other],
						shadowOf(button.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void shapeMovesByDragAndResizesByItsHandleThenRestoreGoesBackToTheQuad() throws Exception {
		activity.findViewById(R.id.circle).performClick();
		CRU_InfotechSetCanvas shape = TestHost.field(view, "activeShape");
		// Copied, so that the later drags cannot change this baseline.
		RectF before = new RectF(shape.rect());
		// A drag from the middle must move the shape by the drag itself: 6 right and 4 down.
		drag(before.centerX(), before.centerY(), 6, 4);
		assertEquals(before.left + 6, shape.rect().left, 0.01f);
		assertEquals(before.top + 4, shape.rect().top, 0.01f);

		float width = shape.rect().width();
		// A drag of 10 and 10 from the bottom-right handle must widen the shape by 10 and keep it
		// inside the photo. For example, a width of 100 becomes 110, a ratio of 1.1.
		drag(shape.rect().right, shape.rect().bottom, 10, 10);
		assertEquals((width + 10) / width, shape.rect().width() / width, 0.01f);
		assertTrue(photoRect().contains(shape.rect()));

		// Restore drops the shapes, brings back the quad and marks the rectangle button pressed.
		activity.findViewById(R.id.restore).performClick();
		assertNull(TestHost.field(view, "listCanvas"));
		assertNotNull(TestHost.field(view, "activeQuad"));
		assertEquals(R.drawable.rectangle_presed,
				shadowOf(((ImageView) activity.findViewById(R.id.rect)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void animationToggleSwitchesBetweenStillAndAnimated() {
		ImageView toggle = activity.findViewById(R.id.anim);
		// animating is a static field, so its value is shared across tests. The two clicks leave
		// it true, as it started.
		assertTrue(CRU_InfotechWindowView.animating);
		toggle.performClick();
		assertFalse(CRU_InfotechWindowView.animating);
		assertEquals(R.drawable.toggle_unpresed, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertTrue(CRU_InfotechWindowView.animating);
		assertEquals(R.drawable.toggle_presed, shadowOf(toggle.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aFileThatIsNoPictureClosesTheScreen() throws Exception {
		File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		// A .jpg file holding plain text, which no image decoder reads as a picture.
		Files.write(note.toPath(), "no picture".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRU_InfotechPhotoActivity.class)
				.putExtra("imgUrl", note.getPath());
		CRU_InfotechPhotoActivity closing = Robolectric.buildActivity(CRU_InfotechPhotoActivity.class, intent).setup()
				.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closing.isFinishing());
	}

	@Test
	public void aSaveThatCannotWriteStaysOnThePhoto() throws Exception {
		// A file stands where the app folder goes.
		TestHost.appFolder().getParentFile().mkdirs();
		TestHost.appFolder().createNewFile();
		// The failed save must close its dialog, start nothing and leave the photo screen open.
		activity.findViewById(R.id.save).performClick();
		assertFalse(TestHost.closed(ShadowDialog.getLatestDialog()).isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void saveWritesAFourteenFrameGifAndShowsIt() throws Exception {
		activity.findViewById(R.id.save).performClick();
		File saved = TestHost.savedAndShown(activity);
		// Fourteen frames are expected, and the photo screen finishes after opening the show
		// screen.
		assertEquals(14, TestHost.gifFrames(saved.getPath()));
		assertTrue(activity.isFinishing());
	}
}
