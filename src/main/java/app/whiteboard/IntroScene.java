/*
 * Shows image 2 through a FadeEffect that fades in, holds, fades out and then sets nextScene 2.
 * step drives the state changes, tick moves the alpha and signals completion by changing
 * fader.stateX, and draw paints only while a fade or the hold is active.
 */
package app.whiteboard;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.effect.FadeEffect;
import app.scene.Scene;

public class IntroScene extends Scene {

    public FadeEffect fader;
    public int counter;

    public IntroScene(GameBean bean) {
        super(bean);
    }

    @Override
    public void step() {

        // States: 0 starts the fade-in, 1 waits for it to finish, 2 holds for five calls, then
        // fades out, and 3 waits for the fade-out before setting nextScene.
        if (state == 0) {
            counter = 0;
            fader.setState(2);
            state = 1;
        } else if (state == 1) {
            if (fader.stateX == 1) {
                fader.setState(1);
                state = 2;
            }
        } else if (state == 2) {
            if (++counter == 5) {
                fader.setState(3);
                state = 3;
            }
        } else if (state == 3) {
            if (fader.stateX == 4) {
                bean.nextScene = 2;
            }
        }
    }

    @Override
    public void enter() {
        fader = new FadeEffect(bean);
    }

    @Override
    public void draw(Canvas canvas) {
        if (fader.stateX == 1
                || fader.stateX == 2
                || fader.stateX == 3) {
            fader.drawImageAlpha(canvas, 2, fader.offsetX, fader.offsetY, fader.alpha);
        }
    }

    @Override
    public void tick(long deltaTime) {
        if (fader.stateX == 2) {
            // Alpha moves by deltaTime / 8 per tick in whole steps, so deltaTime 16 adds 2 and any
            // deltaTime below 8 changes nothing. Reaching the limit clamps alpha and moves stateX
            // to 1 or 4, which step is waiting for.
            int alpha = fader.alpha + (int) (deltaTime / 8);
            if (alpha > 255) {
                alpha = 255;
                fader.stateX = 1;
            }
            fader.alpha = alpha;
        } else if (fader.stateX == 3) {
            int alpha = fader.alpha - (int) (deltaTime / 8);
            if (alpha < 0) {
                alpha = 0;
                fader.stateX = 4;
            }
            fader.alpha = alpha;
        }
    }
}
