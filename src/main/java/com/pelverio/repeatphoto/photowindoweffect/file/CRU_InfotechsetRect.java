/*
 * Builds closed Path outlines fitted to a Rect, picked by number in DrawShape. Each builder works
 * only from the edges and centre of rc, so the shape scales with the rectangle.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class CRU_InfotechsetRect {
	public static final Path DrawShape(int type, Rect rc) {
		switch (type) {
		case 1:
			return setHeart(rc);
		case 2:
			return SetCircle(rc);
		case 3:
			return SetBricks(rc);
		case 4:
			return SetOval(rc);
		case 5:
			return SetTriangle(rc);
		case 6:
			return SetRectangle(rc);
		}
		// Any type outside 1..6 returns null, so callers must handle a null Path.
		return null;
	}

	public static final Path setHeart(Rect rc) {
		// The heart is laid out on a 130 by 120 design grid that the two ratios scale to rc.
		// Example: for an rc 260 wide and 240 tall at (0,0), both ratios are 2, so the start point
		// (65,20) maps to (130,40).
		float widthRatio = rc.width() * 1f / 130;
		float heightRatio = rc.height() * 1f / 120;

		float heartX = rc.left + widthRatio * 65f;
		float heartY = rc.top + heightRatio * 20f;

		Path path = new Path();
		path.moveTo(heartX, heartY);

		float controlX1 = rc.left + widthRatio * 65;
		float controlY1 = rc.top + heightRatio * 17;

		float controlX2 = rc.left + widthRatio * 60;
		float controlY2 = rc.top + heightRatio * 5;

		float nextPointX1 = rc.left + 45 * widthRatio;
		float nextPointY1 = rc.top + heightRatio * 5f;
		// Upper left lobe, curving up from the centre dip to (45,5) on the grid.
		path.cubicTo(controlX1, controlY1, controlX2, controlY2, nextPointX1,
				nextPointY1);

		float controlX3 = rc.left + widthRatio * 0;
		float controlY3 = rc.top + heightRatio * 5;

		float controlX4 = rc.left + widthRatio * 0;
		float controlY4 = rc.top + heightRatio * 42.5f;

		float nextPointX2 = rc.left + widthRatio * 0;
		float nextPointY2 = rc.top + heightRatio * 42.5f;
		// Down the left side to (0,42.5). The second control point equals the end point.
		path.cubicTo(controlX3, controlY3, controlX4, controlY4, nextPointX2,
				nextPointY2);

		float controlX5 = rc.left + widthRatio * 0;
		float controlY5 = rc.top + heightRatio * 80;

		float controlX6 = rc.left + widthRatio * 20;
		float controlY6 = rc.top + heightRatio * 102;

		float nextPointX3 = rc.left + widthRatio * 65;
		float nextPointY3 = rc.top + heightRatio * 120;
		// Lower left edge, down to the bottom tip at (65,120).
		path.cubicTo(controlX5, controlY5, controlX6, controlY6, nextPointX3,
				nextPointY3);

		float controlX7 = rc.left + widthRatio * 110;
		float controlY7 = rc.top + heightRatio * 102;

		float controlX8 = rc.left + widthRatio * 130;
		float controlY8 = rc.top + heightRatio * 80;

		float nextPointX4 = rc.left + widthRatio * 130;
		float nextPointY4 = rc.top + heightRatio * 42.5f;
		// Mirror of the previous curve, up the right side to (130,42.5).
		path.cubicTo(controlX7, controlY7, controlX8, controlY8, nextPointX4,
				nextPointY4);

		float controlX9 = rc.left + widthRatio * 130;
		float controlY9 = rc.top + heightRatio * 42.5f;

		float controlX10 = rc.left + widthRatio * 130;
		float controlY10 = rc.top + heightRatio * 5;

		float nextPointX5 = rc.left + widthRatio * 90;
		float nextPointY5 = rc.top + heightRatio * 5;
		path.cubicTo(controlX9, controlY9, controlX10, controlY10,
				nextPointX5, nextPointY5);

		float controlX11 = rc.left + widthRatio * 75;
		float controlY11 = rc.top + heightRatio * 5;

		float controlX12 = rc.left + widthRatio * 65;
		float controlY12 = rc.top + heightRatio * 17;

		float nextPointX6 = rc.left + widthRatio * 65;
		float nextPointY6 = rc.top + heightRatio * 20;
		// Returns to the start dip at (65,20). Its control point (65,17) matches that of the first
		// curve, so the join is symmetric.
		path.cubicTo(controlX11, controlY11, controlX12, controlY12,
				nextPointX6, nextPointY6);
		path.close();

		return path;
	}

	public static final Path SetBricks(Rect rc) {
		int cx = rc.centerX();
		int cy = rc.centerY();
		int top = rc.top;
		int left = rc.left;
		int bottom = rc.bottom;
		int right = rc.right;
		Path path = new Path();
		// The corners are the midpoints of the four edges of rc, which gives a diamond.
		path.moveTo(left, cy);
		path.lineTo(cx, top);
		path.lineTo(right, cy);
		path.lineTo(cx, bottom);
		path.lineTo(left, cy);
		path.close();
		return path;
	}

	public static final Path SetCircle(Rect rc) {
		int cx = rc.centerX();
		int cy = rc.centerY();
		// The radius is half the shorter side, so the circle stays inside rc and centred. For a
		// 200 by 100 rc it is 50.
		int radius = (rc.width() < rc.height() ? rc.width() : rc.height()) / 2;
		Path path = new Path();
		path.moveTo(cx, cy);
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		path.close();
		return path;
	}

	public static final Path SetOval(Rect rc) {

		Path path = new Path();
		// The oval fills rc exactly, so unlike SetCircle it stretches when rc is not square.
		RectF rect = new RectF(rc);
		path.addOval(rect, Path.Direction.CW);
		path.close();
		return path;
	}

	public static final Path SetTriangle(Rect rc) {
		int cx = rc.centerX();
		int top = rc.top;
		int left = rc.left;
		int bottom = rc.bottom;
		int right = rc.right;
		Path path = new Path();
		// Apex at the top centre, with the base along the bottom edge of rc.
		path.moveTo(cx, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.lineTo(cx, top);
		path.close();
		return path;
	}

	/**
	 * Private, so it can only be reached through DrawShape with type 6.
	 */
	private static Path SetRectangle(Rect rc) {
		Path path = new Path();
		RectF rect = new RectF(rc);
		path.addRect(rect, Path.Direction.CW);
		path.close();
		return path;
	}

}
