/*
 * Start screen that first asks for external storage access if writing is not already granted. It
 * then routes three buttons: to the camera screen, to the system image picker, and to My Creation.
 * onActivityResult turns a picker result into a file path and hands it to the photo screen as the
 * imgUrl extra.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * The start screen: the camera, a photo picked from the gallery for the window effect, or the
 * saved creations.
 */
public class CRU_InfotechMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infotechactivity_main);

		// The photo screen, its save, My Creation and the show screens read and write the app
		// folder on external storage: access is asked here, before any of them opens.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Only the write permission is checked, but read and write are both requested
			// together, under request code 9.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9/* RC_HANDLE_STORAGE_PERM */);
		}

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CRU_InfotechMainActivity.this, CRU_InfotechCameraActivity.class));
			}
		});

		findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request code 1 is sent, but onActivityResult never checks it. Any successful
				// result that carries data is therefore treated as a picked image.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			}
		});

		findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CRU_InfotechMainActivity.this, CRU_InfotechMyCreation.class));
			}
		});
	}

	/**
	 * The picked image's file path is a file Uri's own path, or the DATA column of a content Uri,
	 * as CRU_InfotechSetCam.getBitmap reads it. A cancelled pick, or one with no path, opens
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			// Any other scheme is looked up through the content resolver. A null cursor or a
			// result with no rows leaves path null.
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// getColumnIndexOrThrow throws IllegalArgumentException if the provider
					// returns no DATA column.
					path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				c.close();
			}
		}
		if (path == null) {
			return;
		}
		Intent intent = new Intent(this, CRU_InfotechPhotoActivity.class);
		intent.putExtra("imgUrl", path);
		startActivity(intent);
	}
}
