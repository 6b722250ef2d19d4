/*
 * Helpers that drive the app through Robolectric. They launch GameBean from its launcher intent,
 * advance the paused main looper so the 16 ms frame loop runs, and send MotionEvents to the
 * activity's view in screen pixels. Higher-level helpers chain these into user flows such as
 * reaching the menu, hosting, using the board toolbar and leaving, and stopServers frees the ports
 * after each test. until combines looper time with real sleeps, because the network threads run
 * outside the looper.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.whiteboard.DrawScene2;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: launched from its launcher entry, its frames run on the main
 * looper, touches in screen pixels (the tests' screen is 1280 x 752, one pixel a layout unit).
 */
public final class App {

    public static GameBean launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume, so onResume has already posted the first frame.
        return Robolectric.buildActivity(GameBean.class, intent).setup().get();
    }

    /** Launches the app and lets the intro hand over to the menu. */
    public static GameBean toMenu() {
        GameBean bean = launch();
        // Six seconds of looper time give the intro long enough to set nextScene to the menu and
        // for that scene to be entered.
        frames(6000);
        return bean;
    }

    /** From the menu to hosting a board, its servers started. */
    public static DrawScene2 host(GameBean bean) {
        bean.nextScene = 4;
        // Enough frames for the switch, enter and first step; state 1 shows that the host's
        // first-step setup has run.
        frames(100);
        DrawScene2 host = (DrawScene2) bean.scene;
        assertEquals(1, host.state);
        return host;
    }

    /** Stops whatever servers a board left running, so the next test finds its ports free. */
    public static void stopServers(GameBean bean) {
        bean.joinServer.stop();
        bean.strokeServer.stop();
        // The announcer is stopped only when it has a socket.
        if (bean.announcer.socket != null) {
            bean.announcer.stop();
        }
    }

    /** Back on a board, then OK in the dialog that asks before leaving. */
    public static void leaveBoard(GameBean bean) {
        bean.onBackPressed();
        // The frames let the confirm dialog appear before its OK button is clicked.
        frames(50);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static void frames(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every frame that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs frames until the condition holds: the network threads answer in real time. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time, because looper time only moves when frames is called.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frames(16);
            // The short sleep gives the network threads real time to deliver.
            Thread.sleep(10);
        }
    }

    /** A touch of one finger or more, each given as x, y in screen pixels. */
    public static void touch(GameBean bean, int action, float... xy) {
        // Each pair of values makes one pointer; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, so the first pair is finger 0.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state 0, precision 1 on both axes, and device, edge flags, source and
        // flags all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatched to the view, so onTouchEvent converts to layout units as it does for a real
        // touch.
        bean.view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(GameBean bean, float x, float y) {
        touch(bean, MotionEvent.ACTION_DOWN, x, y);
        // No frames run between down and up, so anything a scene does on the next step waits for
        // the looper.
        touch(bean, MotionEvent.ACTION_UP, x, y);
    }

    /** A tap, then one frame: the scenes act on a press in their next step. */
    public static void press(GameBean bean, float x, float y) {
        tap(bean, x, y);
        frames(16);
    }

    /** On a board: the toolbar, its mode button (pen -> eraser -> move), then close. */
    public static void nextMode(GameBean bean) {
        // Toolbar button, mode button, close; two calls go from pen to eraser to move.
        press(bean, 1200, 675);
        press(bean, 1060, 480);
        press(bean, 1060, 650);
    }

    /**
     * In move mode: a pan, a pinch, the second finger lifted (pointer index 1), then the first
     * finger moved. Returns where the board's centre shows before and after that last move.
     */
    public static float[][] pinchThenLiftSecondFinger(GameBean bean, Matrix view) {
        touch(bean, MotionEvent.ACTION_DOWN, 640, 376);
        touch(bean, MotionEvent.ACTION_MOVE, 650, 376);
        touch(bean, MotionEvent.ACTION_MOVE, 600, 376, 700, 376);
        // A pointer-up with pointer index 1 packed into the action; both positions are still
        // given, since the lifted finger is part of the event.
        touch(bean, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 376, 700, 376);
        // The same board point is mapped through the view matrix before and after the one-finger
        // move.
        float[][] centre = {{640, 400}, {640, 400}};
        view.mapPoints(centre[0]);
        touch(bean, MotionEvent.ACTION_MOVE, 500, 300);
        view.mapPoints(centre[1]);
        touch(bean, MotionEvent.ACTION_UP, 500, 300);
        return centre;
    }

    public static Bitmap screen(GameBean bean) {
        // A bitmap the size of the view; drawing the view runs the scene's draw onto it.
        Bitmap bitmap = Bitmap.createBitmap(bean.view.getWidth(), bean.view.getHeight(), Bitmap.Config.ARGB_8888);
        bean.view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
