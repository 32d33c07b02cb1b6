/*
 * Shows one saved image or GIF whose file path comes in the "gifPath" intent extra, with back,
 * share and delete buttons, a banner ad and an interstitial ad. onCreate first runs getBitmap,
 * which decodes the file, turns it upright from its EXIF orientation and passes it to newResizer.
 * newResizer stores the fitted size in scaledWidth and scaledHeight, and onCreate uses those to
 * size and center the ImageView before Glide loads the file into it. The share, delete and back
 * handlers all read the same path field, and back leads to CRU_InfotechMainActivity.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class CRU_InfotechShowActivity extends Activity {
	ImageView back, img, share, delete;
	Intent i;
	String path;
	/**
	 * screenWidth and screenHeight hold the display size read in onCreate and are the bounds
	 * newResizer fits to. scaledWidth and scaledHeight are written only by newResizer and read by
	 * onCreate for the ImageView size.
	 */
	int screenWidth, screenHeight, scaledWidth, scaledHeight;
	/**
	 * Degrees taken from the file's EXIF orientation. It is reset to 0 at the start of each
	 * getBitmap call.
	 */
	private int rotation;
	/**
	 * Loaded once in onCreate. It is shown from share, delete and back, but only if loading has
	 * finished by then.
	 */
	InterstitialAd entryInterstitialAd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infoactivity_show);

		entryInterstitialAd = new InterstitialAd(CRU_InfotechShowActivity.this);
		entryInterstitialAd.setAdUnitId(getString(R.string.cruiseinterstitial));
		AdRequest adRequest2 = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest2);

		AdView banAdView = (AdView) findViewById(R.id.adView);
		AdRequest banRequest = new AdRequest.Builder().build();
		banAdView.loadAd(banRequest);

		img = (ImageView) findViewById(R.id.img);
		share = (ImageView) findViewById(R.id.share);
		delete = (ImageView) findViewById(R.id.delete);
		back = (ImageView) findViewById(R.id.back);
		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		i = getIntent();
		path = i.getStringExtra("gifPath");

		try {
			// Called only for its side effect: newResizer stores scaledWidth and scaledHeight, and
			// the layout params below use them. If the file can't be opened or decoded, both stay
			// 0.
			getBitmap(path);
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		// Centers the ImageView at the fitted size, so the view has the same aspect ratio as the
		// upright image.
		RelativeLayout.LayoutParams parame = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
		parame.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setLayoutParams(parame);

        // Any path containing ".jpg" is loaded as a still bitmap, and every other path is loaded
        // as an animated GIF. Both requests give Glide a screenWidth-by-screenWidth override.
        if (path.contains(".jpg")) {
            // showing selected image
            Glide.with(this)
                    .load(Uri.fromFile(new File(path)))
                    .asBitmap()

                    .override(screenWidth, screenWidth)
                    .into(img);
        }
        else
        {
            // showing selected image
            Glide.with(this)
                    .load(Uri.fromFile(new File(path)))
                    .asGif()

                    .override(screenWidth, screenWidth)
                    .into(img);
        }

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/gif");
				Uri imageUri = Uri.fromFile(new File(path));
				// From API 24 on, the file is shared as a FileProvider content URI with authority
				// packageName + ".fileprovider", plus a read grant for the receiving app. Older
				// versions send the plain file URI.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					imageUri = FileProvider.getUriForFile(CRU_InfotechShowActivity.this,
							getPackageName() + ".fileprovider", new File(path));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				share.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(Intent.createChooser(share, "Share Gif"));
				// The interstitial is shown right after the chooser is started, only if it has
				// already loaded.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad check runs before the file check, so it happens even when the file is
				// missing.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
				File fdelete = new File(path);

				// A missing file does nothing, and a failed delete only logs. After a successful
				// delete the screen leaves through onBackPressed.
				if (fdelete.exists()) {
					if (fdelete.delete()) {
						Toast.makeText(getApplicationContext(),
								"Photo Deleted Succesfully",
								Toast.LENGTH_SHORT).show();
						Log.e("-->", "file Deleted :" + path);
						onBackPressed();

					} else {
						Log.e("-->", "file not Deleted :" + path);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Opens CRU_InfotechMainActivity and finishes this activity rather than returning to the
		// previous screen. The interstitial is shown afterwards if it has loaded.
		Intent i = new Intent(CRU_InfotechShowActivity.this,
				CRU_InfotechMainActivity.class);
		startActivity(i);
		finish();
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

	/**
	 * Decodes filePath, turns it upright from its EXIF orientation and fits it to the screen.
	 * Throws FileNotFoundException if the file can't be opened, and returns null if it can't be
	 * decoded.
	 */
	private Bitmap getBitmap(String filePath) throws IOException {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int requestedSize = displayMetrics.widthPixels;
		int requestedSizeH = displayMetrics.heightPixels;
		File imgFile = new File(filePath);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This first pass fills only opt.outWidth and opt.outHeight and allocates no pixels. A
		// second stream is opened later for the real decode.
		opt.inJustDecodeBounds = true;
		FileInputStream boundsStream = new FileInputStream(imgFile);
		BitmapFactory.decodeStream(boundsStream, null, opt);
		boundsStream.close();

		rotation = 0;
		int orientation;
		// rotation according to orientation value
		try {
			ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only the three plain rotations are mapped. Mirrored or transposed orientations, a
			// missing tag, or an unreadable EXIF block all leave rotation at 0.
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
			}

		} catch (IOException e1) {
		}
		// requestedSize becomes the shorter screen side, so a 1080x1920 display gives 1080.
		if (requestedSize >= requestedSizeH) {
			requestedSize = requestedSizeH;
		}
		// largest power-of-2 sample size that keeps both sides at least the
		// requested size
		int width = opt.outWidth;
		int height = opt.outHeight;

		int scaleFactor = 1;

		// Example: a 4000x3000 image with requestedSize 1080 halves once to 2000x1500, which gives
		// factor 2. The next halving, 1000, is below 1080, so the loop stops. If the bounds pass
		// failed, outWidth is -1, the loop never runs and the factor stays 1.
		while (width / 2 >= requestedSize && height / 2 >= requestedSize) {
			width /= 2;
			height /= 2;
			scaleFactor *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so this decode returns pixels.
		opt = new BitmapFactory.Options();
		opt.inSampleSize = scaleFactor;

		// decode with the sample size, then scale to fit the screen
		FileInputStream stream = new FileInputStream(imgFile);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opt);
		stream.close();
		// A null result skips newResizer, so scaledWidth and scaledHeight keep their earlier
		// values.
		if (bitmap == null) {
			return null;
		}
		if (rotation == 0) {
			bitmap = newResizer(bitmap, screenWidth, screenHeight);
		} else {
			// rotated bitmap to specific resolution
			Matrix matrix = new Matrix();
			// Rotating by 90 or 270 swaps the sides. For example, 2000x1500 with rotation 90
			// becomes 1500x2000, so newResizer fits the upright shape.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap = newResizer(bitmap, screenWidth, screenHeight);
		}
		return bitmap;
	}

	/**
	 * Scales bitmap to the largest size that fits within layoutwidth by layoutheight while keeping
	 * its aspect ratio, using integer division. It also records that size in scaledWidth and
	 * scaledHeight, which onCreate depends on.
	 */
	public Bitmap newResizer(Bitmap bitmap, int layoutwidth, int layoutheight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth;
		int newHeight;
		// Landscape or square images fill the width first. For example, 2000x1500 into 1080x1920
		// gives 1080x810, and since 810 fits, there is no clamp.
		if (width >= height) {
			newWidth = layoutwidth;
			newHeight = (newWidth * height) / width;
			if (newHeight > layoutheight) {
				newWidth = (layoutheight * newWidth) / newHeight;
				newHeight = layoutheight;
			}
		} else {
			// Portrait images fill the height first. For example, 1500x2000 into 1080x1920 gives a
			// width of 1440, which is over 1080, so the size is clamped to 1080x1440.
			newHeight = layoutheight;
			newWidth = (newHeight * width) / height;
			if (newWidth > layoutwidth) {
				newHeight = (newHeight * layoutwidth) / newWidth;
				newWidth = layoutwidth;
			}
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		scaledWidth = newWidth;
		scaledHeight = newHeight;
		return bitmap;
	}
}
