/*
 * Checks the dialogs raised from the hosting board. The width dialogs must write their answers
 * into GameBean and the board's size bar, and only OK in the leave confirmation may return to the
 * menu.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.whiteboard.DrawScene;
import app.whiteboard.DrawScene2;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class DialogsTest {
    private GameBean bean;

    @After
    public void stop() {
        App.stopServers(bean);
    }

    /**
     * Runs frames first, so the posted dialog request is handled and the dialog is shown.
     */
    private static AlertDialog dialog() {
        App.frames(50);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The width choices and the confirmation to leave hand their answers to the board. */
    @Test
    public void answersReachTheBoard() {
        bean = App.toMenu();
        DrawScene2 host = App.host(bean);
        App.press(bean, 1200, 675);

        App.tap(bean, 1060, 300);
        // With these resources the fourth width choice is 20, and both the pen width and the size
        // bar's stroke take it.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(20, bean.penWidth);
        assertEquals(20f, host.sizeBar.linePaint.getStrokeWidth(), 0);

        // Mode: pen -> eraser; the width button now asks for the eraser's width.
        App.press(bean, 1060, 480);
        assertEquals(2, host.board.mode);
        App.tap(bean, 1060, 300);
        shadowOf(dialog()).clickOnItem(5);
        assertEquals(80, bean.eraserWidth);
        assertEquals(80f, host.sizeBar.linePaint.getStrokeWidth(), 0);
        // Choosing the eraser width leaves the pen width untouched.
        assertEquals(20, bean.penWidth);

        // Close the menu, then Back asks before leaving: cancel stays, OK leaves.
        App.press(bean, 1060, 650);
        assertEquals(1, host.state);
        bean.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After cancel the board stays in state 1 even after a second of frames.
        App.frames(1000);
        assertEquals(1, host.state);
        bean.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.frames(2000);
        assertEquals(DrawScene.class, bean.scene.getClass());
    }
}
