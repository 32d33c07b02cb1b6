/*
 * Lists every entry of the external-storage folder named by the app_name string and shows them as
 * square thumbnails in a grid. onCreate loads the ads and then calls getFromSdcard, which fills
 * imagePaths before the ImageAdapter is built; the adapter reads that list directly for its count
 * and images. Tapping a thumbnail stores the path in the static uri and starts
 * CRU_InfotechViewActivity with the path under "gifPath". It then closes this screen and shows the
 * interstitial if it has finished loading. Back always goes to CRU_InfotechMainActivity.
 */
package com.pelverio.repeatphoto.photowindoweffect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CRU_InfotechMyCreation extends Activity {

	private ImageAdapter imageAdapter;
	GridView imagegrid;
	ImageView back;
	InterstitialAd entryInterstitialAd;
	public static Uri uri;
	public ArrayList<String> imagePaths = new ArrayList<String>();
	File[] listFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infoactivity_my_creation);
		
				// The interstitial is requested up front so it may be loaded by the time a tap or
				// back press checks isLoaded; if it isn't, navigation goes ahead without it.
				entryInterstitialAd = new InterstitialAd(this);
				entryInterstitialAd
						.setAdUnitId(getString(R.string.cruiseinterstitial));
				AdRequest adRequest = new AdRequest.Builder().build();
				entryInterstitialAd.loadAd(adRequest);

				// banner ad

				AdView banAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest1 = new AdRequest.Builder().build();
				banAdView.loadAd(adRequest1);
		
		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		back = (ImageView) findViewById(R.id.back);
						// Must run before the adapter is created, because getCount and getView
						// read imagePaths and nothing here notifies the adapter of later changes.
						getFromSdcard();
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	// class get the images.
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		int width;
		int height;

		public ImageAdapter() {

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int screen_width = displayMetrics.widthPixels;
			// Each cell is a square one third of the screen width, e.g. 1080 px wide gives 360 x
			// 360.
			width = screen_width / 3;
			height = width;

			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return imagePaths.size();

		}

		/**
		 * Returns the position itself, not the path; code that needs the path reads imagePaths.
		 */
		public Object getItem(int position) {

			return position;

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Holder pattern: children are looked up and the frame is sized once per inflated
			// view, and recycled views take the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.cru_infotechgelleryitem, parent, false);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);

				holder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				holder.frm = (FrameLayout) convertView
						.findViewById(R.id.flThumbContainer);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width, height);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.frm.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This is a substring test: a path containing ".jpg" anywhere is loaded as a still
			// bitmap, and every other path is loaded as a GIF.
			if (imagePaths.get(position).contains(".jpg")) {
				Glide.with(getApplicationContext())
						.load(Uri.fromFile(new File(imagePaths.get(position))))
						.asBitmap().into(holder.imageview);

			} else {

				Glide.with(getApplicationContext())
						.load(Uri.fromFile(new File(imagePaths.get(position))))
						.asGif().into(holder.imageview);
			}
			// The listener is set again on each bind, so a recycled view's click uses the current
			// position.
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The static uri lets other screens read the chosen path without the intent.
					uri = Uri.parse(imagePaths.get(position));
					Intent saveIntent = new Intent(getApplicationContext(),
							CRU_InfotechViewActivity.class);
					saveIntent
							.putExtra("gifPath", imagePaths.get(position));
					saveIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(saveIntent);
					// Finishing keeps this grid off the back stack; the ad shows only if it
					// already loaded.
					finish();
					if (entryInterstitialAd.isLoaded()) {
						entryInterstitialAd.show();
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageview;
		RelativeLayout relativeLayout;
		FrameLayout frm;
	}

	public void getFromSdcard() {

		String root_sd = Environment.getExternalStorageDirectory().toString();
		// The path is <external storage root>/<app_name string>; if it is missing, imagePaths
		// stays empty and the grid shows nothing.
		File file_path = new File(root_sd + "/" + getResources().getString(R.string.app_name));
		if (file_path.exists()) {

			String[] FileList = file_path.list();

			// list() returns null when the folder cannot be read
			if (FileList != null) {
				for (String file : FileList) {
					// Every entry is added as it is, subfolders included, with no extension
					// filter.
					File imageFile = new File(file_path.getPath() + "/" + file);

					imagePaths.add(imageFile.getPath());

				}
			}
		}
		// Reverses whatever order File.list returned; that order is not guaranteed, so this is not
		// a sort by date or name.
		Collections.reverse(imagePaths);

	}

	@Override
	public void onBackPressed() {
		// Back always opens the main screen instead of popping the back stack.
		Intent intent = new Intent(this, CRU_InfotechMainActivity.class);
		startActivity(intent);
		finish();
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

}
