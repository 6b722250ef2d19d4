/*
 * Draws image 1 at the widget's offset when stateX is 0, and image 4 when it is 1; any other state
 * draws nothing.
 */
package app.effect;

import android.graphics.Canvas;

import app.scene.Widget;
import com.game.core.GameBean;

public class FlashEffect extends Widget {

    public void draw(Canvas canvas) {
        if (stateX == 0) {
            drawImage(canvas, 1, offsetX, offsetY);
        } else if (stateX == 1) {
            drawImage(canvas, 4, offsetX, offsetY);
        }
    }

    public FlashEffect(GameBean bean) {
        super(bean);
    }
}
