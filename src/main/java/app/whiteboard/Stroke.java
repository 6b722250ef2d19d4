/*
 * Holds one stroke as points keyed by rising sequence numbers, its pen or eraser style, and the
 * paints built from that style. getPath joins the points in key order into a polyline. setStyle
 * configures paint and glowPaint, using a CLEAR transfer mode to erase in mode 2.
 */
package app.whiteboard;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.util.SparseArray;

import app.layout.ScreenSize;

public class Stroke {
	public int pointCount;
	public SparseArray<Point> points = new SparseArray<>();
	public int mode;
	public int color;
	public int width;

	public void addPoint(float x, float y, Matrix matrix) {
		Matrix inverse = new Matrix();
		// If the matrix cannot be inverted, invert returns false and inverse stays identity, so
		// the point is stored unmapped.
		matrix.invert(inverse); // set to an inverse of the original matrix
		float[] point = new float[2];
		point[0] = x;
		point[1] = y;
		inverse.mapPoints(point); // return real point in virtual canvas
		Point tpoint = new Point();
		tpoint.x = (int) point[0];
		tpoint.y = (int) point[1];
		// Keys start at 1 and rise with each call; only this method advances pointCount.
		pointCount++;
		points.put(pointCount, tpoint);
	}

	public Path getPath() {
		Path path = new Path();
		// A single point gives a path with only a moveTo.
		if (points.size() > 0) {
			Point point = points.valueAt(0);
			path.moveTo(point.x, point.y);
			Point pointi;
			for (int i = 1; i < points.size(); i++) {
				pointi = points.valueAt(i);

				if(pointi==null){
					Log.v("TEST", "getPath point==null size:" + points.size() + " index:" + i);
				}

				path.lineTo(pointi.x, pointi.y);
			}
		}
		return path;
	}

	public Paint paint;
	public Paint glowPaint;
	public Paint debugPaint;
	public PorterDuffXfermode clearMode;

	public Stroke() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		glowPaint = new Paint();
		glowPaint.setStyle(Paint.Style.STROKE);

		debugPaint = new Paint();
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setColor(Color.CYAN);

		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	}

	public void setStyle(int mode, int color, int width) {
		this.mode = mode;
		this.color = color;
		this.width = width;
		if (this.mode == 1) {
			paint.setColor(color);
			paint.setStrokeWidth(width);
			glowPaint.setColor(color);
		} else if (this.mode == 2) {
			// Eraser mode keeps the previous colour, and only here is the glow width scaled by
			// screen density.
			paint.setStrokeWidth(width);
			paint.setXfermode(clearMode);
			glowPaint.setStrokeWidth(width * ScreenSize.density);
			glowPaint.setXfermode(clearMode);
		}
	}
}
