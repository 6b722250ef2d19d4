/*
 * Keeps a whiteboard's strokes, keyed first by user and then by stroke id, a fixed-size board
 * bitmap with a grid bitmap behind it, and the matrix that maps board to screen coordinates. init
 * must run before drawing: it sizes the board from CANVAS_RECT, builds both bitmaps and centres
 * the board on screen at the largest scale that fits. drag and zoom then edit that same matrix in
 * response to gestures, while mergeStroke folds points from another Stroke into a user's stroke.
 */
package app.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.SparseArray;

import app.layout.ScreenSize;

/**
 * Holds each user's strokes by stroke id, the board and grid bitmaps, and the view matrix.
 */
public class PaintBoard {

	/**
	 * The board is right + left by bottom + top, 1280 by 800, so the rect leaves a 10 px margin on
	 * every side.
	 */
	public static final int[] CANVAS_RECT = {10, 10, 1270, 790};
	public static final int[] BORDER_ARGB = {255, 0, 0, 0};
	public float width;
	public float height;

	/* 笔画数据 */
	public SparseArray<SparseArray<Stroke>> strokes = new SparseArray<>();
	public Bitmap gridBitmap;
	public Canvas gridCanvas;
	public Bitmap bitmap;
	public Canvas canvas;

	/* 变换矩阵 */
	public TransformMatrix matrix = new TransformMatrix();
	public float lastX;
	public float lastY;
	public double lastDistance;
	public int moveCount;
	public float scale;
	public float strokeScale;
	public float ratio;
	/* 1 pen, 2 eraser, 3 pan and zoom */
	public int mode;

	/* 合并笔画中序号更大的点, 返回最大序号 */
	public int mergeStroke(int user, int strokeId, int lastKey, Stroke stroke) {
		// Copies only points whose key exceeds lastKey. SparseArray keys come in ascending order, so
		// every later key is taken. For example, lastKey 5 and keys 3, 6, 7 add 6 and 7 and return 7.
		// The style is updated only when points arrive.
		SparseArray<Stroke> layer = strokes.get(user);
		if (layer == null) {
			newStroke(user, strokeId);
			layer = strokes.get(user);
		}
		Stroke currStroke = layer.get(strokeId);
		if (currStroke == null) {
			currStroke = new Stroke();
			layer.put(strokeId, currStroke);
		}
		SparseArray<Point> points = currStroke.points;
		SparseArray<Point> newPoints = stroke.points;
		if (newPoints.size() > 0) {
			for (int index = 0; index < newPoints.size(); index++) {
				Point point = newPoints.valueAt(index);
				int key = newPoints.keyAt(index);
				if (key > lastKey) {
					points.put(key, point);
					lastKey = key;
				}
			}
			currStroke.setStyle(stroke.mode, stroke.color, stroke.width); /* 更新画笔 */
		}
		return lastKey;
	}

	public void zoom(float x0, float y0, float x1, float y1){
		float deltaX = Math.abs(x0 - x1);
		float deltaY = Math.abs(y0 - y1);
		double distance = Math.sqrt(deltaY * deltaY + deltaX * deltaX); // 计算两点的直线距离
		// A lastDistance of 0 marks a new pinch and only records the baseline, so it has to be
		// cleared between pinches. Scaling starts after more than three moves and pivots on the
		// board centre. Example: fingers moving from 200 to 300 px apart give ratio 1.5, which is
		// also multiplied into strokeScale.
		if (lastDistance == 0) { // 两指刚刚触屏
			lastDistance = distance;
			moveCount = 0;
		} else if (moveCount > 3) { // 移动超过三次才放大缩小
			ratio = (float) (distance / lastDistance);
			strokeScale *= ratio;
			matrix.preScale(ratio, ratio, width / 2, height / 2);
			lastDistance = distance;
		}
		moveCount++;
	}

	public void newStroke(int user, int strokeId) {
		SparseArray<Stroke> layer = strokes.get(user);
		if (layer == null) {
			layer = new SparseArray<>();
			strokes.put(user, layer);
		}
		// Replaces any stroke already stored under that id with an empty one.
		layer.put(strokeId, new Stroke());
	}

	/**
	 * Takes the smaller of the two screen-to-board ratios so the whole board fits. Example: a 1920
	 * by 1080 screen and a 1280 by 800 board give 1.5 and 1.35, so the result is 1.35.
	 */
	public final float fitScale(final float w, final float h) {
		float ratio1 = ScreenSize.width / w;
		float ratio2 = ScreenSize.height / h;
		if (ratio2 > ratio1) {
			return ratio1;
		}
		return ratio2;
	}

	public void init() {

		// Width and height must be set before the bitmaps and fitScale read them.
		width = CANVAS_RECT[2] + CANVAS_RECT[0];
		height = CANVAS_RECT[3] + CANVAS_RECT[1];

		bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		initGrid();

		scale = fitScale(width, height);
		resetMatrix();
	}

	public final void initGrid() {
		gridBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		gridCanvas = new Canvas(gridBitmap);
		gridCanvas.drawColor(0xffffffff);
		Paint paint = new Paint();
		paint.setARGB(BORDER_ARGB[0], BORDER_ARGB[1], BORDER_ARGB[2], BORDER_ARGB[3]);
		// The paint keeps the default FILL style, so the rect is filled over the white background
		// rather than outlined.
		gridCanvas.drawRect(CANVAS_RECT[0],
							CANVAS_RECT[1],
							CANVAS_RECT[2],
							CANVAS_RECT[3],
							paint);

	}

	public void resetMatrix() {
		// Moves the board centre to the origin, scales it, then moves it to the screen centre.
		matrix.reset();
		matrix.postTranslate(-width / 2.0f, -height / 2.0f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(ScreenSize.width / 2, ScreenSize.height / 2);
	}

	public void drag(float x, float y) {
		// -1 in either coordinate means there is no previous point, so the first move after
		// resetDrag only records a position instead of jumping.
		if (lastX != -1 && lastY != -1) {
			matrix.postTranslate(x - lastX, y - lastY); // 两点间的偏移
		}
		lastX = x;
		lastY = y;
	}

	/* The board has a stroke layer for that user. */
	public void ensureUser(int id) {
		if (strokes.get(id) == null) {
			strokes.put(id, new SparseArray<Stroke>());
		}
	}

	public void resetDrag() {
		lastX = -1;
		lastY = -1;
	}
}
