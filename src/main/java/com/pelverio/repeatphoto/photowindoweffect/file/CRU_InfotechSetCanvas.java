/*
 * Holds a clip path and its bounding rectangle, so that a bitmap can be drawn stretched to the
 * path's bounds and clipped to its shape.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class CRU_InfotechSetCanvas {
	// 그림판 변수
	private RectF r;
	public float f = 20;
	private Path p = new Path();

	public Path path() {
		return p;
	}

	public void flt(float strokeWidth) {
		f = strokeWidth;
	}

	/**
	 * r must be set first by canPath or canRect. save and restore keep the clip from affecting
	 * later drawing.
	 */
	public void canvas(Canvas canvas, Bitmap bm) {
		canvas.save();
		canvas.clipPath(p);
		canvas.drawBitmap(bm, null, r, null);

		canvas.restore();
	}

	public void canPath(Path path) {
		// The given Path object is kept as is, not copied.
		p = path;

		// 사각형을 생성함.
		r = new RectF();
		p.computeBounds(r, true);
		// 사각형으로 정의함 p에 위치 크기가 결정됨.
	}

	public RectF rect() {
		return r;
	}

	/**
	 * Call this again after changing p, because r is only computed here or in canPath.
	 */
	public void canRect() {
		r = new RectF();
		p.computeBounds(r, true);
	}

}
