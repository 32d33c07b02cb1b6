package com.pelverio.repeatphoto.photowindoweffect.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.pelverio.repeatphoto.photowindoweffect.CRU_InfotechCameraActivity;
import com.pelverio.repeatphoto.photowindoweffect.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CRU_InfotechSetCam {

	/**
	 * Returns a sample size of 1, 2, 4, 8 or 16. For example, 4000x3000 with req 1000x1000 gives
	 * ratios 4 and 3; the smaller, 3, becomes 2.
	 */
	public static int setBitmapSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int degree) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// EXIF orientations 6 and 8 mean the stored image is turned a quarter. Height is therefore
		// compared with reqWidth, since it becomes the width after rotation.
		if ((height > reqWidth || width > reqHeight) && (degree == 8 || degree == 6)) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqWidth);
			final int widthRatio = Math.round((float) width / (float) reqHeight);

			// Using the smaller ratio keeps at least one side near its target. It can be 0 if one
			// side is far under target, and BitmapFactory treats that as 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		} else if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// Rounds down to a power of two: 17+ gives 16, 9..16 gives 8, 5..8 gives 4, and 3..4 gives
		// 2.
		if (inSampleSize > 16) {
			inSampleSize = 16;
		} else if (inSampleSize > 8) {
			inSampleSize = 8;
		} else if (inSampleSize > 4) {
			inSampleSize = 4;
		} else if (inSampleSize > 2) {
			inSampleSize = 2;
		}

		return inSampleSize;
	}

	/**
	 * The path comes from filePath if given. Otherwise check chooses between a MediaStore lookup of
	 * the DATA column and the URI's own path. With no path found there is no bitmap: null.
	 */
	public static Bitmap getBitmap(Context mc, int x, int y, boolean check, Uri data, String filePath) {
		Cursor c;
		String path = null;

		if (filePath != null) {
			path = filePath;
		} else {
			if (check) {
				c = mc.getContentResolver().query(data, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// With no matching row, path stays null.
				if (c.moveToFirst()) {
					path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				c.close();
			} else {
				path = data.getPath();
			}
		}
		if (path == null) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		int orientation = 0;
		// Decode only the bounds first
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// If EXIF cannot be read, orientation stays 0 and no width/height swap is applied.
		try {
			ExifInterface ei = new ExifInterface(path);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}

		options.inSampleSize = setBitmapSize(options, x, y, orientation);

		// Decode the bitmap with the computed sample size.
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		// Rotation is applied after the subsampled decode, so it works on the smaller bitmap.
		bmp = setBitmap(bmp, path);
		return bmp;

	}

	/**
	 * Rotates by 180, 90 or 270 degrees for EXIF orientation 3, 6 or 8; other values return the
	 * bitmap unchanged. Any exception also returns the input unrotated.
	 */
	public static Bitmap setBitmap(Bitmap bitmap, String path) {

		/*
		 * ExifInterface 클래스를 사용하여 JPEG 파일에 입력되어 있는 EXIF 메타데이터를 수동으로 편집할 수 있습니다. EXIF 메타데이터에는 태그, 썸네일 이미지, 위치값, 카메라 방향 등의
		 * 속성이 포함되어 있습니다.
		 */
		try {
			ExifInterface ei;
			ei = new ExifInterface(path);

			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// 이미지의 속성값을 가져오는 함수.

			Matrix matrix = new Matrix();
			float angle = 0F;
			if (orientation == 3) {
				angle = 180;
			} else if (orientation == 6) {
				angle = 90;
			} else if (orientation == 8) {
				angle = 270;
			} else {
				angle = 0;
			}
			// 이미지를 보여줄때 회전을 할것인지를 정하는 함수
			if (angle != 0) {
				matrix.postRotate(angle);
				// 이미지를 회전시킬 값을 matrix에 적용하는 함수.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// Once rotated, the passed-in bitmap is recycled, so callers must use only the
				// returned one.
				bitmap.recycle();
				bitmap = rotatedBitmap;
			}
		} catch (Exception e) {
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * The folder is named after app_name under the external storage root. mkdir creates only this
	 * last level, and its result is not checked.
	 */
	public static File getCameraDirectory(Context context) {
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name));
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * Encodes all frames into a new file named by the current time in milliseconds and returns its
	 * path, or null if the file can't be opened.
	 */
	public static String saveGif(Context context, int imageWidth, int imageHeight, List<Bitmap> bitmaps) {
		AnimatedGifEncoder localAnimatedGifEncoder = new AnimatedGifEncoder();
		localAnimatedGifEncoder.setRepeat(0);
		localAnimatedGifEncoder.setDelay(500);

		String mPath = getCameraDirectory(context).getPath();
		Log.e("GIF Path", mPath);
		File mStoreDirPath = new File(mPath);
		if (!mStoreDirPath.exists()) {
			mStoreDirPath.mkdirs();
		}
		final File mFile = new File(mStoreDirPath, System.currentTimeMillis() + ".gif");
		// The path is published before any data is written, and cleared if the file can't be
		// opened.
		CRU_InfotechCameraActivity.path = mFile.getPath();

		try {
			mFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileOutputStream mOS = null;
		try {
			mOS = new FileOutputStream(mFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CRU_InfotechCameraActivity.path = null;
			return null;
		}
		localAnimatedGifEncoder.start(mOS);
		for (Bitmap bitmap : bitmaps) {
			localAnimatedGifEncoder.addFrame(bitmap);
		}
		localAnimatedGifEncoder.finish();
		// This empties the caller's list.
		bitmaps.clear();
		broadcast(context, mFile);

		return mFile.getPath();
	}

	/**
	 * Inserts the file into MediaStore so it is listed there. DATE_TAKEN is taken from the file's
	 * modification time.
	 */
	private static void broadcast(Context context, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		context.getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
	}
}
