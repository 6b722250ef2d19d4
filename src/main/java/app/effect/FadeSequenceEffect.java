package app.effect;

import android.graphics.Canvas;

import app.scene.Panel;
import app.scene.Widget;
import com.game.core.GameBean;

public class FadeSequenceEffect extends Widget {

    public boolean pressed;
    public int frameCount;
    public Panel paint;

    public FadeSequenceEffect(GameBean bean) {
        super(bean);
    }

    // The first five frames after a press, or after the button is made, are drawn half transparent.
    public final void drawStep(Canvas canvas, int index) {
        // frameCount stops at 5 and is shared by every state, so switching state after the first
        // five frames gives no new fade; only setPressed(true) resets it.
        if (frameCount < 5) {
            frameCount++;
            drawImageAlpha(canvas, index, offsetX, offsetY, 125);
        } else {
            drawImage(canvas, index, offsetX, offsetY);
        }
    }

    public void drawState(Canvas canvas) {
        int num;
        if (stateX == 1) {
            drawStep(canvas, 3);
        } else if (stateX == 2) {
            drawStep(canvas, 5);
        } else if (stateX == 3) {
            drawStep(canvas, 8);
        } else if (stateX == 4) {
            // State 4 draws a rounded rectangle, not an image, but keeps the same five-frame rule.
            // Alpha is set on the paint every frame, so the reset to 255 is needed. paint must be
            // assigned before state 4 is drawn.
            if (frameCount < 5) {
                frameCount++;
                paint.setAlpha(125);
            } else {
                paint.setAlpha(255);
            }
            drawRoundRect(canvas, offsetX, offsetY, 230, 100, paint);
        } else {
            if (stateX == 5) {
                drawStep(canvas, 9);
            } else if (stateX == 6) {
                drawStep(canvas, 11);
            } else if (stateX == 7) {
                drawStep(canvas, 12);
            } else if (stateX == 8) {
                drawStep(canvas, 13);
            } else {
                // States 9 to 14 map to image indices out of order; any higher or unlisted state
                // returns without drawing.
                if (stateX == 9) {
                    num = 23;
                } else if (stateX == 10) {
                    num = 17;
                } else if (stateX == 11) {
                    num = 18;
                } else if (stateX == 12) {
                    num = 19;
                } else if (stateX == 13) {
                    num = 20;
                } else if (stateX == 14) {
                    num = 22;
                } else {
                    return;
                }
                drawStep(canvas, num);
            }
        }
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        // A release keeps the counter, so only a new press restarts the half-transparent frames.
        if (pressed) {
            frameCount = 0;
        }
    }
}
