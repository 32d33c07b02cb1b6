package com.km.gpuimage;

/**
 * DROSTE_SPIRAL: the nesting twisted into a spiral, still.
 */
public class CRU_Infotechanim1 extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_Infotechanim1() {
		super(drosteShader(true, 0));
	}
}
