/*
 * Draws the text field at the widget's offset: in paint 7 in state 1, or in state 2 twice at the
 * same point, first in paint 18 and then in paint 17 on top.
 */
package app.effect;

import android.graphics.Canvas;

import app.scene.Widget;
import com.game.core.GameBean;

public class TextEffect extends Widget {

    public void draw(Canvas canvas) {
        if (stateX == 1) {
            drawText(canvas, text, offsetX, offsetY, getPaint(7));
        } else if (stateX == 2) {
            drawText(canvas, text, offsetX, offsetY, getPaint(18));
            drawText(canvas, text, offsetX, offsetY, getPaint(17));
        }
    }

    public String text;

    public TextEffect(GameBean bean) {
        super(bean);
    }
}
