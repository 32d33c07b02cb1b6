package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The base of the camera effects. Made without shaders it shows the camera unchanged.
 */
public class CRU_InfotechGPUImageFilter extends GPUImageFilter {

	public CRU_InfotechGPUImageFilter() {
		super();
	}

	public CRU_InfotechGPUImageFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
