/*
 * Draws a panel whose content depends on stateX. In states 1 and 4 it also draws a ring of eight
 * dots, which animateOrbit moves. animateOrbit must run every frame for the ring to turn; draw
 * only reads points. Before the first animateOrbit, all eight dots sit at the widget offset,
 * because points start at zero.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.layout.ScreenSize;
import app.layout.UiConfig;
import app.scene.Widget;
import com.game.core.GameBean;

public class OrbitEffect extends Widget {

    public void draw(Canvas canvas) {
        int[] so = UiConfig.shadowOffset;
        if (stateX == 4 || stateX == 1) {
            // States 1 and 4 first cover a fixed 1280 by 752 area in paint 5, then draw the same
            // panel; they differ only in the label.
            drawRect(canvas, 0, 0,
                    1280, 752, getPaint(5));
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(1));
            if (stateX == 1) {
                drawText(canvas, UiConfig.quitLabel,
                        offsetX + so[0], offsetY + so[1], getPaint(2));
            } else if (stateX == 4) {
                drawText(canvas, UiConfig.joinLabel,
                        offsetX + so[0], offsetY + so[1], getPaint(2));
            }
            for (int i = 0; i < points.length; i++) {
                float x = offsetX + points[i][0];
                float y = offsetY + points[i][1];
                // eraserIds gives each dot its own paint, so it needs at least eight entries, one
                // per point.
                Paint paintInfo = getPaint(UiConfig.eraserIds[i]);
                float nx = x * ScreenSize.scaleX;
                float ny = y * ScreenSize.scaleY;
                canvas.save();
                // The radius scales with scaleX only, so dot size follows screen width.
                float radius = 10 * ScreenSize.scaleX;
                canvas.drawCircle(nx, ny,radius , paintInfo);
                canvas.restore();
            }
        } else if (stateX == 2) {
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));
            drawText(canvas, UiConfig.quitLabel,
                    offsetX, offsetY, getPaint(4));
        } else if (stateX == 3) {
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));
            drawText(canvas, UiConfig.errorLabel,
                    offsetX, offsetY, getPaint(4));
        }
    }

    public int[][] points = new int[8][2];
    public float angle;
    public float angleStep;

    public OrbitEffect(GameBean bean) {
        super(bean);
        // Spacing of a quarter pi puts the eight points evenly round the circle, since 8 × π/4 =
        // 2π.
        angleStep = (float) (0.25 * Math.PI);
    }

    // Rotates the eight points evenly around a circle given by touchOffsets (x, y, radius).
    public void animateOrbit() {
        if (stateX == 4 || stateX == 1) {
            // Each call turns the ring by 0.04 rad, so a full turn takes about 157 calls.
            angle += 0.04f;
            for (int i = 0; i < points.length; i++) {
                int baseX = UiConfig.touchOffsets[0];
                int baseY = UiConfig.touchOffsets[1];
                int radius = UiConfig.touchOffsets[2];
                // Points are kept relative to the widget, and draw adds the offset. For example,
                // with radius 50 and angle 0, point 0 is at (baseX+50, baseY) and point 2 is at
                // (baseX, baseY+50).
                points[i][0] = baseX + (int) (radius * Math.cos(angleStep * i + angle));
                points[i][1] = baseY + (int) (radius * Math.sin(angleStep * i + angle));
            }
        }
    }
}
