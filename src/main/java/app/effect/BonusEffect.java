/*
 * Draws a bonus marker in state 1: image 1 at the widget's own offset, plus one overlay image that
 * the public mode field picks, placed at the pen offset from UiConfig rather than the widget
 * offset.
 */
package app.effect;

import android.graphics.Canvas;

import app.layout.UiConfig;
import app.scene.Widget;
import com.game.core.GameBean;

public class BonusEffect extends Widget {

    public void draw(Canvas canvas) {
        // penOffset is read as an x, y pair, and only indexed when mode picks an overlay.
        int[] penLoc = UiConfig.penOffset;
        // Only state 1 draws. mode 1, 2 or 3 adds image 15, 16 or 21 at penOffset; other modes
        // show only image 1.
        if (stateX == 1) {
            drawImage(canvas, 1, offsetX, offsetY);
            if (mode == 1) {
                drawImage(canvas, 15, penLoc[0], penLoc[1]);
            } else if (mode == 2) {
                drawImage(canvas, 16, penLoc[0], penLoc[1]);
            } else if (mode == 3) {
                drawImage(canvas, 21, penLoc[0], penLoc[1]);
            }
        }
    }

    public int mode;

    public BonusEffect(GameBean bean) {
        super(bean);
    }
}
