/*
 * Shows a modal picker whose content is a ColorPickerView: a gradient ring around a central
 * swatch. Touching or sliding outside the swatch recolours it with colorAt of the touch angle. A
 * press that starts inside the swatch and is released inside it reports the swatch colour.
 * onCreate wraps the caller's listener so that reporting a colour also dismisses the dialog.
 * colorAt and lerp interpolate over GRADIENT_COLORS, the same stops the ring's SweepGradient
 * paints, so the reported colour matches the ring at that angle.
 */
package app.whiteboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {
    public OnColorListener listener;
    public int initialColor;

    public interface OnColorListener {
        void onColorPicked(int color);
    }

    /**
     * Every drawing and hit test is relative to a centre that onMeasure sets, so the geometry
     * fields and bounds stay unset until the first measure pass.
     */
    public static class ColorPickerView extends View {

        public Paint ringPaint, fillPaint;
        public RectF bounds;
        public float centerX, centerY, radius;
        public OnColorListener listener;
        /**
         * dragging is true only for a gesture that went down inside the swatch; highlighted tracks
         * whether that gesture's finger is currently inside it.
         */
        public boolean dragging;
        public boolean highlighted;

        public ColorPickerView(Context context, OnColorListener listener, int initialColor) {
            super(context);
            this.listener = listener;

            // The gradient is centred on 0,0 because onDraw translates the canvas to the view
            // centre first; null positions spread the stops evenly around the circle.
            SweepGradient gradient
                    = new SweepGradient(0, 0, ColorPickerDialog.GRADIENT_COLORS, null);

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(gradient);
            ringPaint.setStyle(Paint.Style.STROKE);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(initialColor);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.translate(centerX, centerY);
            canvas.drawOval(bounds, ringPaint);
            canvas.drawCircle(0, 0, radius, fillPaint);

            // While a swatch press is active, this draws a ring just outside the swatch, opaque
            // when the finger is inside and half transparent otherwise. setAlpha changes the
            // paint's colour, so the colour is saved first and restored afterwards along with FILL
            // style; without that, the next swatch fill would be faded and hollow.
            if (dragging) {
                int color = fillPaint.getColor();
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setAlpha(highlighted ? 0xFF : 0x80);
                canvas.drawCircle(0, 0, radius + fillPaint.getStrokeWidth(), fillPaint);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(color);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Example: a 600 by 900 view gives centre 300,450 and size 600, a 100 px ring stroke,
            // a 100 px swatch radius and an oval radius of 250, so the ring spans 200 to 300 px
            // from the centre.
            centerX = width / 2;
            centerY = height / 2;

            int size = (width > height) ? height : width;
            ringPaint.setStrokeWidth(size / 6);
            fillPaint.setStrokeWidth(size / 30);

            radius = size / 6;

            float rectRadius = (size - ringPaint.getStrokeWidth()) * 0.5f;
            bounds = new RectF(-rectRadius, -rectRadius, rectRadius, rectRadius);

            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;

            // The touch's distance from the view centre, compared with the swatch radius, decides
            // whether the touch is on the swatch.
            boolean isInCenter = (Math.sqrt(dy * dy  +  dx * dx) <= radius);

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // A down outside the swatch falls through to the move branch, so the first touch
                // already picks a colour.
                dragging = isInCenter;
                if (dragging) {
                    highlighted = true;
                    invalidate();
                    return true;
                }
                // fall through
            case MotionEvent.ACTION_MOVE :
                if (dragging) {
                    // The view redraws only when the finger crosses the swatch edge.
                    if (highlighted == isInCenter) {
                        return true;
                    }
                    highlighted = isInCenter;
                } else {
                    // atan2 gives -pi..pi; dividing by 2pi and wrapping negatives gives 0..1,
                    // clockwise from the positive x axis on screen, as the sweep runs. Example: a
                    // touch straight below the centre has dx 0 and dy above 0, so the angle is
                    // pi/2 and t is 0.25.
                    float angle = (float) Math.atan2(dy, dx) / 6.283185f;
                    if (angle < 0) {
                        angle += 1f;
                    }
                    fillPaint.setColor(colorAt(angle));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP :
                if (dragging) {
                    // Releasing outside the swatch cancels the pick.
                    if (isInCenter) {
                        listener.onColorPicked(fillPaint.getColor());
                    }
                    dragging = false;
                    invalidate();
                }
                break;
            }

            return true;
        }
    }

    public static final int GRADIENT_COLORS[] = {
        0xFFCC0000,
        0xFFCC00CC,
        0xFF0000CC,
        0xFF00CCCC,
        0xFFCCCCCC,
        0xFFFFFFFF, /* W */
        0xFF00CC00,
        0xFFCCCC00,
        0xFFCC0000,
    };

    public ColorPickerDialog(Context context, OnColorListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    /**
     * Example: a 100, b 200, t 0.25 gives round(25) + 100 = 125.
     */
    public static int lerp(int a, int b, float t) {
        return Math.round(t * (b - a)) + a;
    }

    /**
     * Maps t in 0..1 onto the segments between consecutive stops and blends each channel. Example:
     * t 0.3 scales to 2.4, so index 2 and fraction 0.4 blend stops 2 and 3 at 40 percent. The end
     * checks keep index + 1 inside the array.
     */
    public static int colorAt(float t) {
        int[] colors = GRADIENT_COLORS;
        if (t <= 0) {
            return colors[0];
        }

        if (t >= 1) {
            return colors[colors.length - 1];
        }

        t *= colors.length - 1;
        int index = (int)t;
        t = t - index;

        int a = colors[index];
        int b = colors[index + 1];

        return Color.argb(
                lerp(Color.alpha(a), Color.alpha(b), t),
                lerp(Color.red(a), Color.red(b), t),
                lerp(Color.green(a), Color.green(b), t),
                lerp(Color.blue(a), Color.blue(b), t)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This wrapper forwards to the dialog's own listener field and then dismisses the dialog;
        // the view only ever sees the wrapper.
        ColorPickerDialog.OnColorListener listener =
                new ColorPickerDialog.OnColorListener() {
            @Override
            public void onColorPicked(int color) {
                ColorPickerDialog.this.listener.onColorPicked(color);
                dismiss();
            }
        };

        setContentView(new ColorPickerView(getContext(), listener, initialColor));
        setTitle("Pick a Color");
    }
}
