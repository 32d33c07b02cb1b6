/*
 * Keeps four corner points, a closed path through them and the path's bounding box. These are used
 * to clip a bitmap to that shape and to find which corner a touch lands on. setPoint or resetPath
 * must run before drawClipped, because they build p and r. pointF uses f as the half-width of a
 * square hit box around each corner.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class CRU_InfotechsetPath {
	// 그림판 변수
	private RectF r;
	public float f = 20;
	private Path p = new Path();

	public Path getPath() {
		return p;

	}

	// Returns the corner point within f of the touch, or null
	public PointF pointF(MotionEvent event) {

		// Corners are tested in the order pf1, pf2, pf4, pf3, so the first match wins where boxes
		// overlap. Example: with f=20 and pf1 at (100,100), a touch at (115,85) lies within
		// 80..120 on both axes and returns pf1.
		if ((event.getX() >= (pf1.x - f)) && (event.getX() <= (pf1.x + f)) && (event.getY() >= (pf1.y - f)) && (event.getY() <= (pf1.y + f))) {
			return pf1;
		} if ((event.getX() >= (pf2.x - f)) && (event.getX() <= (pf2.x + f)) && (event.getY() >= (pf2.y - f)) && (event.getY() <= (pf2.y + f))) {
			return pf2;
		}

		if ((event.getX() >= (pf4.x - f)) && (event.getX() <= (pf4.x + f)) && (event.getY() >= (pf4.y - f)) && (event.getY() <= (pf4.y + f))) {
			return pf4;
		}
		if ((event.getX() >= (pf3.x - f)) && (event.getX() <= (pf3.x + f)) && (event.getY() >= (pf3.y - f)) && (event.getY() <= (pf3.y + f))) {
				return pf3;

		}

		return null;
	}

	public void flt(float strokeWidth) {
		f = strokeWidth;
	}

	public void drawClipped(Canvas canvas, Bitmap bm) {
		canvas.save();
		canvas.clipPath(p);
		canvas.drawBitmap(bm, null, r, null);

		canvas.restore();
	}

	public void setPoint(PointF pointF1, PointF pointF2, PointF pointF3,
			PointF pointF4) {
		// The third and fourth arguments are stored swapped, so the path order pf1, pf2, pf4, pf3
		// follows the arguments in the order they were passed.
		pf1 = pointF1;
		pf3 = pointF4;
		pf4 = pointF3;
		pf2 = pointF2;

		p.reset();
		p.moveTo(pf1.x, pf1.y);
		p.lineTo(pf2.x, pf2.y);
		p.lineTo(pf4.x, pf4.y);
		p.lineTo(pf3.x, pf3.y);
		p.lineTo(pf1.x, pf1.y);		

		r = new RectF();
		p.computeBounds(r, true);
	}

	public RectF rect() {
		return r;
	}

	public void resetPath() {

		// pointF returns the stored PointF itself, so a caller that moves it must call this to
		// bring p and r up to date.
		p.reset();
		p.moveTo(pf1.x, pf1.y);
		p.lineTo(pf2.x, pf2.y);
		p.lineTo(pf4.x, pf4.y);
		p.lineTo(pf3.x, pf3.y);
		p.lineTo(pf1.x, pf1.y);

		r = new RectF();
		p.computeBounds(r, true);
	}

	public PointF pf1;
	public PointF pf2;
	public PointF pf3;
	public PointF pf4;
}
