package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        return Robolectric.buildActivity(GameBean.class, intent).setup().get();
    }

    /** Launches the app and lets the intro hand over to the menu. */
    public static GameBean toMenu() {
        GameBean bean = launch();
        frames(6000);
        return bean;
    }

    /** From the menu to hosting a board, its servers started. */
    public static DrawScene2 host(GameBean bean) {
        bean.localPlayer = 4;
        frames(100);
        DrawScene2 host = (DrawScene2) bean.scene;
        assertEquals(1, host.state);
        return host;
    }

    /** Stops whatever servers a board left running, so the next test finds its ports free. */
    public static void stopServers(GameBean bean) {
        bean.soundState.stop();
        bean.connectionState.stop();
        if (bean.connection.socket != null) {
            bean.connection.stop();
        }
    }

    /** Back on a board, then OK in the dialog that asks before leaving. */
    public static void leaveBoard(GameBean bean) {
        bean.onBackPressed();
        frames(50);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs frames until the condition holds: the network threads answer in real time. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frames(16);
            Thread.sleep(10);
        }
    }

    public static void touch(GameBean bean, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bean.view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(GameBean bean, float x, float y) {
        touch(bean, MotionEvent.ACTION_DOWN, x, y);
        touch(bean, MotionEvent.ACTION_UP, x, y);
    }

    /** A tap, then one frame: the scenes act on a press in their next step. */
    public static void press(GameBean bean, float x, float y) {
        tap(bean, x, y);
        frames(16);
    }

    public static Bitmap screen(GameBean bean) {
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
