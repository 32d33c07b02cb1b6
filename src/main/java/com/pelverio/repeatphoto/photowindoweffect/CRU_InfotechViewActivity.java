/*
 * Displays one saved creation whose path arrives in the "gifPath" extra, with back, share and
 * delete buttons plus banner and interstitial ads. onCreate calls getBitmap, which reads the
 * bounds, picks a power-of-two sample size, decodes, applies the EXIF rotation and hands the
 * bitmap to newResizer. newResizer leaves the fitted size in scaledWidth and scaledHeight, which
 * onCreate then uses to size and center the ImageView before Glide loads the file. Share, delete
 * and back all work from the path field, and back leads to CRU_InfotechMyCreation.
 */
package com.pelverio.repeatphoto.photowindoweffect;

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

public class CRU_InfotechViewActivity extends Activity {
	ImageView back, img, share, delete;
	Intent i;
	String path;
	/**
	 * screenWidth and screenHeight come from the display metrics in onCreate and bound the fit.
	 * scaledWidth and scaledHeight are set only by newResizer and give the ImageView its size.
	 */
	int screenWidth, screenHeight, scaledWidth, scaledHeight;
	/**
	 * EXIF rotation in degrees. getBitmap sets it to 0 before reading the tag.
	 */
	private int rotation;
	/**
	 * Shared by share, delete and back. Each of them shows it only once it reports loaded.
	 */
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infoactivity_show);

		entryInterstitialAd = new InterstitialAd(CRU_InfotechViewActivity.this);
		entryInterstitialAd.setAdUnitId(getString(R.string.cruiseinterstitial));
		AdRequest adRequest2 = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest2);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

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
			// Run only to set scaledWidth and scaledHeight for the layout params below. They stay
			// 0 if the file can't be opened or decoded.
			getBitmap(path);
		} catch (IOException e1) {

			e1.printStackTrace();
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The view is centered at the fitted size. If getBitmap failed before newResizer ran, this
		// size is 0 by 0.
		RelativeLayout.LayoutParams parame = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
		parame.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setLayoutParams(parame);

        // Paths containing ".jpg" load as a bitmap with a screenWidth-square override. Any other
        // path loads as a GIF with no size override.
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
                    .into(img);
        }
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/gif");
				Uri imageUri = Uri.fromFile(new File(path));
				// Above API 23 the file goes out as a FileProvider content URI (authority
				// packageName + ".fileprovider") with a read grant. Otherwise the file URI is
				// sent.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					imageUri = FileProvider.getUriForFile(CRU_InfotechViewActivity.this,
							getPackageName() + ".fileprovider", new File(path));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				share.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(Intent.createChooser(share, "Share Emoji"));
				// The ad is shown after the chooser is launched, and only if it is loaded.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad may show whether or not the file still exists.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
				File fdelete = new File(path);

				// Nothing happens when the file is absent, and a failed delete is only logged. A
				// successful delete leaves through onBackPressed.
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
		// Always opens CRU_InfotechMyCreation and finishes this screen. Any loaded interstitial is
		// then shown.
		Intent i = new Intent(CRU_InfotechViewActivity.this,
				CRU_InfotechMyCreation.class);
		startActivity(i);
		finish();
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

	/**
	 * Returns the file decoded, turned upright and screen-fitted. Throws FileNotFoundException
	 * when the file can't be opened, and returns null when it can't be decoded.
	 */
	private Bitmap getBitmap(String filePath) throws IOException {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int requestedSize = displayMetrics.widthPixels;
		int requestedSizeH = displayMetrics.heightPixels;
		File imgFile = new File(filePath);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This decode reads only the dimensions into opt, and its stream is closed before the
		// pixel decode opens another.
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

			// Only ROTATE_90, ROTATE_180 and ROTATE_270 change rotation. Other tags, no tag, or an
			// EXIF read error keep it at 0.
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
		// requestedSize becomes the smaller screen side. For example, a 1080x2160 display gives
		// 1080.
		if (requestedSize >= requestedSizeH) {
			requestedSize = requestedSizeH;
		}
		// largest power-of-2 sample size that keeps both sides at least the
		// requested size
		int width = opt.outWidth;
		int height = opt.outHeight;

		int scaleFactor = 1;

		// Example: a 3000x4000 image with requestedSize 1080 halves to 1500x2000 with factor 2.
		// Halving again gives 750, which is under 1080, so it stops. A failed bounds pass leaves
		// -1 sizes and factor 1.
		while (width / 2 >= requestedSize && height / 2 >= requestedSize) {
			width /= 2;
			height /= 2;
			scaleFactor *= 2;
		}
		// New options without inJustDecodeBounds, so this call decodes pixels.
		opt = new BitmapFactory.Options();
		opt.inSampleSize = scaleFactor;

		// decode with the sample size, then scale to fit the screen
		FileInputStream stream = new FileInputStream(imgFile);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opt);
		stream.close();
		// When decoding fails, newResizer isn't reached and the scaled sizes are left unchanged.
		if (bitmap == null) {
			return null;
		}
		if (rotation == 0) {
			bitmap = newResizer(bitmap, screenWidth, screenHeight);
		} else {
			// rotated bitmap to specific resolution
			Matrix matrix = new Matrix();
			// A 90 or 270 degree turn swaps width and height before fitting. For example, a
			// 3000x2000 bitmap becomes 2000x3000.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap = newResizer(bitmap, screenWidth, screenHeight);
		}
		return bitmap;
	}

	/**
	 * Fits bitmap inside layoutwidth by layoutheight with the same aspect ratio, using integer
	 * arithmetic. It returns the scaled copy and stores its size in scaledWidth and scaledHeight
	 * for onCreate.
	 */
	public Bitmap newResizer(Bitmap bitmap, int layoutwidth, int layoutheight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth;
		int newHeight;
		// Wide or square images take the full width first. For example, 1600x900 into 1080x1920
		// gives 1080x607, which fits.
		if (width >= height) {
			newWidth = layoutwidth;
			newHeight = (newWidth * height) / width;
			if (newHeight > layoutheight) {
				newWidth = (layoutheight * newWidth) / newHeight;
				newHeight = layoutheight;
			}
		} else {
			// Tall images take the full height first. For example, 2000x3000 into 1080x1920 gives
			// a width of 1280, which is over 1080, so the size becomes 1080x1620.
			newHeight = layoutheight;
			newWidth = (newHeight * width) / height;
			if (newWidth > layoutwidth) {
				newHeight = (newHeight * layoutwidth) / newWidth;
				newWidth = layoutwidth;
			}
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		scaledHeight = newHeight;
		scaledWidth = newWidth;
		return bitmap;
	}
}
