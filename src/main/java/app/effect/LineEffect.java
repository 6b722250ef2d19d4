/*
 * In state 1, draws one black stroked line across the wide banner, from its top-left corner to its
 * bottom-right corner. The banner's design coordinates from UiConfig are scaled by the screen
 * factors. setLineWidth changes the stroke of the single paint built in the constructor.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.layout.ScreenSize;
import app.layout.UiConfig;
import app.scene.Panel;
import app.scene.Widget;
import com.game.core.GameBean;

public class LineEffect extends Widget {



    public void draw(Canvas canvas) {
        if (stateX == 1) {
            int[] banner = UiConfig.wideBannerBounds;
            int left = banner[0], top = banner[1];
            int right = banner[2], bottom = banner[3];
            Panel paintInfo = linePaint;
            // Each axis is scaled separately, so with a non-uniform scale the line's ends still
            // land on the banner's scaled corners.
            float bL = left * ScreenSize.scaleX;
            float bT = top * ScreenSize.scaleY;
            float bR = right * ScreenSize.scaleX;
            float bB = bottom * ScreenSize.scaleY;
            canvas.save();
            canvas.drawLine(bL, bT, bR, bB, paintInfo);
            canvas.restore();
        }
    }

    public Panel linePaint;

    public LineEffect(GameBean bean) {
        super(bean);
        linePaint = new Panel(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
    }
}
