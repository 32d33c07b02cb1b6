/*
 * A moving Droste square: the untwisted Droste shader with a zoom speed of 0.5, so one copy passes
 * every two seconds.
 */
package com.km.gpuimage;

/**
 * DROSTE_SQUARE_MOVING: the square nesting, zooming in half a level a second.
 */
public class CRU_InfotechDrosteSquareMovingFilter extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_InfotechDrosteSquareMovingFilter() {
		super(drosteShader(false, 0.5f));
	}
}
