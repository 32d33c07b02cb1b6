/*
 * A moving Droste spiral: the twisted Droste shader with a zoom speed of 0.5, which is half a copy
 * per second.
 */
package com.km.gpuimage;

/**
 * DROSTE_SPIRAL_MOVING: the spiral nesting, zooming in half a level a second.
 */
public class CRU_InfotechDrosteSpiralMovingFilter extends CRU_InfotechGPUImageBulgeDistortionFilter {

	public CRU_InfotechDrosteSpiralMovingFilter() {
		super(drosteShader(true, 0.5f));
	}
}
