package com.km.gpuimage;

/**
 * DROSTE_SQUARE: the frame nested inside itself about the centre, still.
 */
public class CRU_Infotechanim3 extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_Infotechanim3() {
		super(drosteShader(false, 0));
	}
}
