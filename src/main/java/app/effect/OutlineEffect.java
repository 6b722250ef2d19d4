/*
 * When stateX is 1, paints a PaintBoard's contents through the board's transform: first the grid
 * bitmap, then the board bitmap, then every stroke of every page on top. Each stroke is drawn
 * twice along the same path. The glow paint goes at full width, and the debug paint goes at a
 * third of that width, so the glow shows as a border around the core.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Path;
import android.util.SparseArray;

import app.scene.Widget;
import app.whiteboard.PaintBoard;
import app.whiteboard.Stroke;
import app.whiteboard.TransformMatrix;
import com.game.core.GameBean;

public class OutlineEffect extends Widget {

    @Override
    public void draw(Canvas canvas) {
        if (stateX == 1) {
            TransformMatrix matrix = board.matrix;
            if (board.gridBitmap != null) {
                canvas.drawBitmap(board.gridBitmap, matrix, null);
            }
            if (board.bitmap != null) {
                canvas.drawBitmap(board.bitmap, matrix, null);
            }
            SparseArray<SparseArray<Stroke>> pages = board.strokes;
            canvas.save();
            // setMatrix replaces the canvas transform between save and restore, so stroke paths
            // are in board coordinates. restore brings back the earlier transform for later
            // widgets.
            canvas.setMatrix(matrix);
            for (int i = 0; i < pages.size(); i++) {
                SparseArray<Stroke> lines = pages.valueAt(i);
                for (int j = 0; j < lines.size(); j++) {
                    Stroke line = lines.valueAt(j);
                    Path path = line.getPath();
                    // Stroke widths are set on the paints on every draw, so a changed width shows
                    // on the next frame.
                    line.glowPaint.setStrokeWidth(line.width);
                    canvas.drawPath(path, line.glowPaint);
                    line.debugPaint.setStrokeWidth(line.width / 3);
                    canvas.drawPath(path, line.debugPaint);
                }
            }
            canvas.restore();
        }
    }

    public PaintBoard board;

    public OutlineEffect(GameBean bean) {
        super(bean);
    }

}
