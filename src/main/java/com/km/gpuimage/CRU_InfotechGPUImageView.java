package com.km.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The camera screen's live preview: GPUImage's view, which shows the camera through the filter
 * that setFilter gives it.
 */
public class CRU_InfotechGPUImageView extends GPUImageView {

	public CRU_InfotechGPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
