/*
 * A still Droste square: the shared Droste shader with no twist and a zoom speed of 0, so the
 * picture never moves.
 */
package com.km.gpuimage;

/**
 * DROSTE_SQUARE: the frame nested inside itself about the centre, still.
 */
public class CRU_InfotechDrosteSquareFilter extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_InfotechDrosteSquareFilter() {
		super(drosteShader(false, 0));
	}
}
