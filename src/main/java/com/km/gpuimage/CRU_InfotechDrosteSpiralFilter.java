/*
 * A still Droste spiral: the shared Droste shader with the twist on and a zoom speed of 0, so the
 * picture never moves.
 */
package com.km.gpuimage;

/**
 * DROSTE_SPIRAL: the nesting twisted into a spiral, still.
 */
public class CRU_InfotechDrosteSpiralFilter extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_InfotechDrosteSpiralFilter() {
		super(drosteShader(true, 0));
	}
}
