/*
 * Lets the user frame a photo in a selectable window shape, toggle the view's animation, and save
 * the result. onCreate reads the "imgUrl" extra, records the screen size in static fields and
 * registers BitmapLoadListener. On the first layout, decodeScaledBitmap subsamples the file,
 * rotates it by its EXIF orientation, and fits it to the screen with newResizer before handing it
 * to windowView. Each shape button calls setShape, then setView resets all shape icons so that
 * only the chosen one is highlighted. Save runs SaveTask, which opens CRU_InfotechShowActivity
 * when saving returns a path.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pelverio.repeatphoto.photowindoweffect.file.CRU_InfotechWindowView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CRU_InfotechPhotoActivity extends Activity {
	/**
	 * Written by decodeScaledBitmap on each call and read only there.
	 */
	private int rotation;
	boolean animflg=true;
	private String photoPath;
	InterstitialAd entryInterstitialAd;
	/**
	 * Size of the last bitmap produced by newResizer, shared statically with other classes.
	 */
	public static int w, h;
	/**
	 * Filled in onCreate before layout, so they are set by the time decodeScaledBitmap uses them
	 * as the fit target.
	 */
	public static int screenWidth, screenHeight;
	ImageView save;
	private ImageView anim;
	private ImageView circle, heart, bricks, oval, rect, tringle, reset, back;
	/**
	 * Static and shared; after a successful save it is forwarded unchanged under "gifPath".
	 */
	public static String gifPath=null;
	private CRU_InfotechWindowView windowView;

	/**
	 * Two passes: bounds only, then a subsampled decode. The result is rotated upright and scaled
	 * to fit the screen; it returns null if decoding fails and throws if the file can't be opened.
	 */
	private Bitmap decodeScaledBitmap(String uri)
			throws IOException {
		int reqWidth;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int reqHeight = displayMetrics.heightPixels;
		reqWidth = displayMetrics.widthPixels;

		File imageFile = new File(uri);

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		bitmapOptions.inJustDecodeBounds = true;
		FileInputStream boundsStream = new FileInputStream(imageFile);
		BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
		boundsStream.close();
		// Reset before the EXIF read, so a missing tag or a failed read leaves the image
		// unrotated.
		rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					break;
			}
		} catch (IOException ex) {
			// do nothing
		}

		// The target becomes a square of the shorter screen side, e.g. 1080 x 1920 becomes 1080 x
		// 1080.
		if (reqWidth >= reqHeight) {
			reqWidth = reqHeight;
		} else {
			reqHeight = reqWidth;
		}

		int srcWidth = bitmapOptions.outWidth;
		int srcHeight = bitmapOptions.outHeight;

		int inSampleSize = 1;

		// Halve while both halves still cover the target, e.g. 4000 x 3000 against 1080: 2000 x
		// 1500 passes, 1000 fails, so inSampleSize is 2.
		while (srcWidth / 2 >= reqWidth && srcHeight / 2 >= reqHeight) {
			srcWidth /= 2;
			srcHeight /= 2;
			inSampleSize *= 2;
		}

		BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
		decodeBitmapOptions.inSampleSize = inSampleSize;

		FileInputStream stream = new FileInputStream(imageFile);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeBitmapOptions);
		stream.close();
		if (bitmap == null) {
			return null;
		}

		// Rotation comes before resizing so the fit uses the final orientation.
		if (rotation == 0) {
			bitmap = newResizer(bitmap, screenWidth, screenHeight);
		} else {
			Matrix rotationMatrix = new Matrix();
			rotationMatrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), rotationMatrix, true);
			bitmap = newResizer(bitmap, screenWidth, screenHeight);

		}
		return bitmap;
	}

	/**
	 * Fits bm inside newWidth x newHeight, keeping aspect ratio. Examples: 2000 x 1500 into 1080 x
	 * 1920 gives 1080 x 810; 1500 x 2000 gives 1440 width, too wide, so 1080 x 1440.
	 */
	public Bitmap newResizer(Bitmap bm, int newWidth, int newHeight) {
		int bmWidth = newWidth;
		int bmHeight = newHeight;

		int width = bm.getWidth();
		int height = bm.getHeight();
		if (width >= height) {
			bmWidth = newWidth;
			bmHeight = (newWidth * height) / width;

			if (bmHeight > newHeight) {
				bmWidth = (newHeight * bmWidth) / bmHeight;
				bmHeight = newHeight;
			}
		} else {
			bmHeight = newHeight;
			bmWidth = (newHeight * width) / height;
			if (bmWidth > newWidth) {
				bmHeight = (newWidth * bmHeight) / bmWidth;
				bmWidth = newWidth;
			}
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, bmWidth, bmHeight,
				true);

		// Side effect: the chosen size is published in the static w and h.
		w = bmWidth;
		h = bmHeight;

		return resizedBitmap;
	}

	/**
	 * Must run before setView or any shape click, which use these fields.
	 */
	private void findView() {
		reset = (ImageView) findViewById(R.id.restore);
		circle = (ImageView) findViewById(R.id.circle);
		heart = (ImageView) findViewById(R.id.heart);
		bricks = (ImageView) findViewById(R.id.bricks);
		oval = (ImageView) findViewById(R.id.oval);
		rect = (ImageView) findViewById(R.id.rect);
		tringle = (ImageView) findViewById(R.id.tringle);
		back = (ImageView) findViewById(R.id.back);
	}

	/**
	 * Checked re-enables via setAnimFlg, and unchecked stops via setAnimating(false).
	 */
	class AnimToggleListener implements
			CompoundButton.OnCheckedChangeListener {
		final CRU_InfotechPhotoActivity activity;

		AnimToggleListener(CRU_InfotechPhotoActivity a) {
			activity = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (isChecked) {
				activity.windowView.setAnimFlg();
			} else {
				activity.windowView.setAnimating(false);


			}
		}

	}


	/**
	 * Decoding waits for layout. The listener removes itself first because global layout fires
	 * repeatedly; a file that can't be opened or decoded closes this screen.
	 */
	class BitmapLoadListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		final CRU_InfotechPhotoActivity activity;

		BitmapLoadListener(CRU_InfotechPhotoActivity a) {
			activity = a;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			activity.windowView.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
			Bitmap bmp = null;
			try {
				bmp = activity.decodeScaledBitmap(activity.photoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// bmp is null when an exception was caught or the decoder returned null.
			if (bmp == null) {
				activity.finish();
				return;
			}

			activity.windowView.setBitmap(bmp);
			activity.windowView.invalidate();

		}

	}

	private void startSave() {
		new SaveTask(this).execute();
	}

	/**
	 * Fetches the view's bitmap off the UI thread behind a dialog that can't be cancelled, then
	 * opens the show screen if saving returned a path; a failed save stays on this screen.
	 */
	class SaveTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		final CRU_InfotechPhotoActivity activity;

		SaveTask(CRU_InfotechPhotoActivity a) {
			activity = a;
		}

		@Override
		protected String doInBackground(String... urls) {
			String str = null;
			try {
				str = saveBitmap(urls);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return str;
		}

		/**
		 * Runs on the background thread; the String from getBitmap(true) is taken as the saved
		 * path, and null as failure.
		 */
		protected String saveBitmap(String[] urls) throws IOException {

			return activity.windowView.getBitmap(true);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String url) {
			handleResult(url);
		}

		/**
		 * The dialog is dismissed on both outcomes, before the early return on failure.
		 */
		protected void handleResult(String url) {
			super.onPostExecute(url);
			if (url == null) {
				Log.e("save", "not save");
			} else {
				Log.e("save", "save");
			}
			progressDialog.dismiss();
			if (url == null) {
				return;
			}
			Intent saveIntent = new Intent(activity, CRU_InfotechShowActivity.class);
			saveIntent.putExtra("gifPath", gifPath);
			activity.startActivity(saveIntent);
			Log.e("km", url + "saved");
			// This is the outer activity's finish, so after a successful save the editor closes.
			finish();
		}

	}

	/**
	 * Restores every shape icon to its unpressed image; callers then highlight one. The save, anim
	 * and back icons are not touched.
	 */
	private void setView() {
		reset.setImageResource(R.drawable.reset);
		circle.setImageResource(R.drawable.circle);
		heart.setImageResource(R.drawable.heart);
		bricks.setImageResource(R.drawable.bricks);
		oval.setImageResource(R.drawable.oval);
		rect.setImageResource(R.drawable.rectangle);
		tringle.setImageResource(R.drawable.triangle);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, CRU_InfotechMainActivity.class);
		startActivity(intent);
		finish();
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

	/**
	 * Each shape handler passes its own code to setShape and then highlights its icon.
	 */
	public void onClickBricks(View v) {
		windowView.setShape(3);
		this.setView();
		bricks.setImageResource(R.drawable.bricbs_presed);
	}

	public void onClickCircle(View v) {
		windowView.setShape(2);
		this.setView();
		circle.setImageResource(R.drawable.circle_presed);
	}

	public void onClickHeart(View v) {
		windowView.setShape(1);
		windowView.invalidate();
		this.setView();
		heart.setImageResource(R.drawable.heart_presed);
	}

	public void onClickOval(View v) {
		windowView.setShape(4);
		this.setView();
		oval.setImageResource(R.drawable.oval_presed);
	}

	public void onClickRectangle(View v) {
		windowView.setShape(6);
		this.setView();
		rect.setImageResource(R.drawable.rectangle_presed);
	}

	/**
	 * Calls refreshViewPath and highlights the rectangle icon, the same icon onCreate selects at
	 * start.
	 */
	public void onClickRestore(View v) {
		windowView.refreshViewPath();
		this.setView();
		rect.setImageResource(R.drawable.rectangle_presed);
	}

	public void onClickTriangle(View v) {
		windowView.setShape(5);
		this.setView();
		tringle.setImageResource(R.drawable.triangle_presed);
	}


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infoactivity_photo_window);
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd
				.setAdUnitId(getString(R.string.cruiseinterstitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest);
		DisplayMetrics displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

// get intent the photo path
		Intent intent = getIntent();
		photoPath = intent
				.getStringExtra("imgUrl");


		save = (ImageView) findViewById(R.id.save);
		anim = (ImageView) findViewById(R.id.anim);
		windowView = (CRU_InfotechWindowView) findViewById(R.id.vieee);




		// Above API 11, the window view draws with a software layer.
		if (Build.VERSION.SDK_INT > 11) {
			windowView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		findView();
		rect.setImageResource(R.drawable.rectangle_presed);

		// Decoding is deferred until the view has been laid out.
		windowView.getViewTreeObserver().addOnGlobalLayoutListener(
				new BitmapLoadListener(this));

		// Animation starts on, matching animflg's initial true.
		windowView.setAnimating(true);
		anim.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Only the icon and animflg alternate; setAnimFlg is called on every click
				// whichever way it toggles.
				if(animflg)
				{
					anim.setBackgroundResource(R.drawable.toggle_unpresed);
					animflg=false;
				}
				else
				{
					anim.setBackgroundResource(R.drawable.toggle_presed);
					animflg=true;
				}
				windowView.setAnimFlg();

			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The save task starts first, and the interstitial is shown right away if it has
				// loaded.
				startSave();
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
