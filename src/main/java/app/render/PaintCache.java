/*
 * Builds text and fill paints by id on first request and keeps them in a SparseArray, so widgets
 * on one bean share one Panel per id. Ids 1 to 18 get settings. Any other id yields null, which
 * Widget.drawText logs and then skips.
 */
package app.render;

import android.graphics.Paint;
import android.util.SparseArray;

import com.game.core.GameBean;

import app.scene.Panel;

public class PaintCache {
    public SparseArray<Panel> paints;
    public PaintCache( GameBean bean) {
        paints = new SparseArray<Panel>();
    }
    public Panel getPaint(int imageId) {
        Panel panel = paints.get(imageId);
        if (panel == null) {
            switch (imageId) {
                default:
                    break;
                case 1: {
                    panel = new Panel(255, 107, 165, 15);
                    // centered = 1 makes Widget.drawRect and drawRoundRect treat x and y as the
                    // centre and width and height as half extents.
                    panel.centered = 1;
                    break;
                }
                case 2: {
                    panel = new Panel(255, 255, 255, 255, 60);
                    panel.setTextAlign(Paint.Align.CENTER);
                    break;
                }
                case 3: {
                    panel = new Panel(255, 190, 27, 65);
                    panel.centered = 1;
                    break;
                }
                case 4: {
                    panel = new Panel(255, 255, 255, 255, 60);
                    panel.setTextAlign(Paint.Align.CENTER);
                    break;
                }
                case 5: {
                    panel = new Panel(155, 0, 0, 0);
                    break;
                }
                case 6: {
                    panel = new Panel(255, 0, 0, 0);
                    break;
                }
                case 7: {
                    panel = new Panel(255, 0, 0, 0, 40);
                    panel.setTextAlign(Paint.Align.RIGHT);
                    break;
                }
                case 8: {
                    panel = new Panel(255, 0, 0, 0);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    // One formula covers ids 9 to 16: the first argument drops by 30 per step,
                    // giving 255 at id 9, 135 at id 13 and 45 at id 16.
                    panel = new Panel(255 - (imageId - 9) * 30, 0, 0, 0);
                    break;
                }

                case 17: {
                    panel = new Panel(255, 0, 210, 255, 80);
                    panel.setTextAlign(Paint.Align.LEFT);
                    break;
                }
                case 18: {
                    panel = new Panel(255, 255, 255, 255, 80);
                    panel.setTextAlign(Paint.Align.LEFT);
                    // setARGB runs after the constructor and replaces whatever colour it gave, so
                    // this paint is opaque black. With STROKE style, shapes and text are drawn as
                    // 10-pixel outlines rather than filled.
                    panel.setARGB(255, 0, 0, 0);
                    panel.setStyle(Paint.Style.STROKE);
                    panel.setStrokeWidth(10);
                }
            }
            // A null from an unknown id is stored too, so later calls for that id find null, run
            // the switch again and get null again.
            paints.put(imageId, panel);
        }
        return panel;
    }
}
