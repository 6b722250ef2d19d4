/*
 * An anti-aliased Paint that also carries reusable rectangles. When it is built with a text size,
 * it also holds a precomputed baseline shift, so text can be centred vertically on a point.
 */
package app.scene;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.layout.ScreenSize;

/**
 * A paint with the scratch shapes that Widget's helpers reuse.
 */
public class Panel extends Paint {
    /**
     * 1 makes drawRect and drawRoundRect take x,y as the centre and width,height as half-extents.
     */
    public int centered;
    public RectF rect = new RectF();
    public Rect textBounds = new Rect();
    /**
     * Baseline shift that centres CENTER-aligned text on y.
     */
    public float centerOffset;

    public Panel(int color) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
    }

    public Panel(int a, int r, int g, int b) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
    }

    /**
     * textSize is in layout units.
     */
    public Panel(int a, int r, int g, int b, int textSize) {
        this(a, r, g, b);
        // Layout units become pixels by the vertical scale, so ScreenSize must already be set when
        // a text Panel is built.
        setTextSize(textSize * ScreenSize.scaleY);
        FontMetrics metrics = getFontMetrics();
        // Ascent is negative and descent positive, so minus their mean moves the baseline down by
        // half the glyph box; e.g. ascent -30 and descent 10 give (30 - 10) / 2 = 10.
        centerOffset = -(metrics.ascent + metrics.descent) / 2;
    }
}
