/*
 * In state 1, draws a 500 by 100 rounded rectangle at the widget's offset, in a paint built once
 * from the bean's pen color.
 */
package app.effect;

import android.graphics.Canvas;

import app.scene.Panel;
import app.scene.Widget;
import com.game.core.GameBean;

public class PaintEffect extends Widget {

    public void draw(Canvas canvas) {
        if (stateX == 1) {
            drawRoundRect(canvas, offsetX, offsetY, 500, 100, paint);
        }
    }

    public Panel paint;

    public PaintEffect(GameBean bean) {
        super(bean);
        paint = new Panel(bean.penColor);
    }
}
