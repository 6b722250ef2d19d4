package app.effect;

import android.graphics.Canvas;

import app.layout.UiConfig;
import app.scene.Widget;
import com.game.core.GameBean;

public class BonusEffect extends Widget {

    public void draw(Canvas canvas) {
        int[] penLoc = UiConfig.penOffset;
        // Only state 1 draws. level 1, 2 or 3 adds image 15, 16 or 21 at penOffset; other levels
        // show only image 1.
        if (stateX == 1) {
            drawImage(canvas, 1, offsetX, offsetY);
            if (level == 1) {
                drawImage(canvas, 15, penLoc[0], penLoc[1]);
            } else if (level == 2) {
                drawImage(canvas, 16, penLoc[0], penLoc[1]);
            } else if (level == 3) {
                drawImage(canvas, 21, penLoc[0], penLoc[1]);
            }
        }
    }

    public int level;

    public BonusEffect(GameBean bean) {
        super(bean);
    }
}
