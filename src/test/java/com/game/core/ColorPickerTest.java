/*
 * Checks the colour picker opened from the hosting board's toolbar. The test touches the picker
 * view directly to preview, cancel and confirm a colour, then checks the pen colour and the
 * palette bar.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.whiteboard.ColorPickerDialog;
import app.whiteboard.DrawScene2;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class ColorPickerTest {
    private GameBean bean;

    @After
    public void stop() {
        App.stopServers(bean);
    }

    private static void touch(ColorPickerDialog.ColorPickerView view, int action, float x, float y) {
        // A single-pointer event at x, y with zero times and meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The board's colour button opens the picker: the ring previews, a release in the centre
     * confirms to the board's palette and closes, a release elsewhere cancels.
     */
    @Test
    public void confirmsInTheCentreAndCancelsElsewhere() {
        bean = App.toMenu();
        DrawScene2 host = App.host(bean);
        // Opens the toolbar, then taps the colour button, whose request GameBean answers by
        // showing the picker.
        App.press(bean, 1200, 675);
        App.tap(bean, 1060, 120);
        App.frames(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ColorPickerDialog.ColorPickerView picker = (ColorPickerDialog.ColorPickerView) content.getChildAt(0);
        float cx = picker.centerX;
        float cy = picker.centerY;
        // The radius to the ring, taken from the picker's bounds.
        float ring = picker.bounds.right;

        // Right of the centre is the ring's start, red; below it, an eighth of the turn further.
        touch(picker, MotionEvent.ACTION_DOWN, cx + ring, cy);
        touch(picker, MotionEvent.ACTION_MOVE, cx, cy + ring);
        touch(picker, MotionEvent.ACTION_UP, cx, cy + ring);
        int preview = ColorPickerDialog.colorAt(0.25f);
        assertEquals(preview, picker.fillPaint.getColor());

        // Pressing in the centre but releasing on the ring cancels: the dialog stays open and the
        // pen keeps its white default.
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(picker, MotionEvent.ACTION_UP, cx + ring, cy);
        assertTrue("cancelled, still open", dialog.isShowing());
        assertEquals(0xffffffff, bean.penColor);

        // A press and release in the centre confirms: the preview colour becomes the pen colour,
        // reaches the palette bar through onAnswer(8), and the dialog closes.
        touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(picker, MotionEvent.ACTION_UP, cx, cy);
        assertFalse(dialog.isShowing());
        assertEquals(preview, bean.penColor);
        assertEquals(preview, host.paletteBar.paint.getColor());
    }
}
