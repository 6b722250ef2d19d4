/*
 * Fades a full-screen rectangle in and out. advanceFade steps alpha and stateX through a small
 * state machine on each tick. draw fills the whole screen with paint 8 at that alpha in states 1
 * to 5, and draws nothing in state 0.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.layout.ScreenSize;
import app.scene.Widget;
import com.game.core.GameBean;

public class FadeEffect extends Widget {



    public void draw(Canvas canvas) {
        if (stateX == 1 || stateX == 4 ||
                stateX == 3 || stateX == 5 || stateX == 2) {
            Paint paintInfo = getPaint(8);
            paintInfo.setAlpha(alpha);
            canvas.save();
            canvas.drawRect(0, 0,
                    ScreenSize.width, ScreenSize.height, paintInfo);
            canvas.restore();
        }
    }

    public int alpha;

    public FadeEffect(GameBean bean) {
        super(bean);
    }

    // States: 1 start fade-in, 4 fading in, 2 opaque, 3 start fade-out, 5 fading out, 0 done.
    public void advanceFade(long dt) {
        if (stateX == 1) {
            alpha = 0;
            stateX = 4;
        } else if (stateX == 4) {
            // Alpha rises by half the elapsed time. For example, dt 16 adds 8, so from 0 it passes
            // 255 on the 32nd step and is clamped there. A long gap jumps straight to opaque.
            alpha += (int) (dt / 2);
            if (alpha > 255) {
                alpha = 255;
                stateX = 2;
            }
        } else if (stateX == 3) {
            alpha = 255;
            stateX = 5;
        } else if (stateX == 5) {
            // A gap over 255 is capped to a step of 25, so a long pause can't finish the fade-out
            // in one tick.
            if (dt > 255) alpha -= 25;
            else alpha -= (int) (dt / 2);

            if (alpha < 0) {
                alpha = 0;
                // State 0 ends the fade, and draw skips it.
                stateX = 0;
            }
        } else if (stateX == 2) {
            alpha = 255;
        }
    }
}
