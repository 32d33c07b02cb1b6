package com.pelverio.repeatphoto.photowindoweffect.file;

import com.km.gpuimage.CRU_InfotechDrosteSpiralFilter;
import com.km.gpuimage.CRU_InfotechDrosteSpiralMovingFilter;
import com.km.gpuimage.CRU_InfotechDrosteSquareFilter;
import com.km.gpuimage.CRU_InfotechDrosteSquareMovingFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Cycles through the animations that buildAnimations lists. The position is kept in current,
 * which is shared by every caller.
 */
public class CRU_InfotechCamAnim {
	/**
	 * Index into the lists from buildAnimations. It must stay in 0..size-1 because getCurrentName
	 * and getCurrentAnim read it without a bounds check.
	 */
	public static int current = 0;

	public static GPUImageFilter createFilter(CRU_Infotechanim type) {
		GPUImageFilter filter;
		switch (type) {

		case DROSTE_SQUARE:
			filter = new CRU_InfotechDrosteSquareFilter();
			break;
		case DROSTE_SPIRAL:
			filter = new CRU_InfotechDrosteSpiralFilter();
			break;
		case DROSTE_SQUARE_MOVING:
			filter = new CRU_InfotechDrosteSquareMovingFilter();
			break;
		case DROSTE_SPIRAL_MOVING:
			filter = new CRU_InfotechDrosteSpiralMovingFilter();
			break;
		// Any other value gets a plain GPUImageFilter.
		default:
			filter = new GPUImageFilter();
			break;
		}

		return filter;
	}

	/**
	 * The order here is the cycling order. The list is rebuilt on every call.
	 */
	public static CRU_Infotechutils buildAnimations() {
		CRU_Infotechutils res = new CRU_Infotechutils();

		res.add("Square Animation", CRU_Infotechanim.DROSTE_SQUARE_MOVING);
		res.add("Spiral Animation", CRU_Infotechanim.DROSTE_SPIRAL_MOVING);
		res.add("Square", CRU_Infotechanim.DROSTE_SQUARE);
		res.add("Spiral", CRU_Infotechanim.DROSTE_SPIRAL);
		return res;
	}

	public static String getCurrentName() {
		return String.valueOf(buildAnimations().list.get(current));
	}

	public static CRU_Infotechanim getCurrentAnim() {
		return buildAnimations().anims.get(current);
	}

	public static GPUImageFilter getNextFilter() {
		CRU_Infotechutils result = buildAnimations();

		// Wraps at the ends. With four entries, next from 3 goes to 0, and previous from 0 goes to
		// 3.
		if (current < result.list.size() - 1) {
			current++;
		} else {
			current = 0;
		}

		return createFilter(result.anims.get(current));
	}

	public static GPUImageFilter getPreviousFilter() {
		CRU_Infotechutils result = buildAnimations();

		if (current > 0) {
			current--;
		} else {
			current = result.list.size() - 1;
		}

		return createFilter(result.anims.get(current));
	}
}
