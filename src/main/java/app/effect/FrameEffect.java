/*
 * Picks one image index from stateX and draws it at the widget's offset: states 1 to 7 map to
 * images 6, 7, 10, 14, 15, 16 and 21.
 */
package app.effect;

import android.graphics.Canvas;

import app.scene.Widget;
import com.game.core.GameBean;

public class FrameEffect extends Widget {

    public void draw(Canvas canvas) {
        int index;

        if (stateX == 1) {
            index = 6;
        } else if (stateX == 2) {
            index = 7;
        } else if (stateX == 3) {
            index = 10;
        } else if (stateX == 4) {
            index = 14;
        } else if (stateX == 5) {
            index = 15;
        } else if (stateX == 6) {
            index = 16;
        } else if (stateX == 7) {
            index = 21;
        } else {
            // Any other state, including 0, draws nothing.
            return;
        }

        drawImage(canvas, index, offsetX, offsetY);
    }

    public FrameEffect(GameBean bean) {
        super(bean);
    }
}
