/*
 * Walks the menu scene with frames advanced by App: the scrolling strip cycles through its states,
 * three link areas start ACTION_VIEW intents with fixed URIs, and the logo replays the intro,
 * which returns to the menu. Start and Back move between lobby and menu, and Back on the menu
 * finishes the activity.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.effect.CounterEffect;
import app.effect.FadeSequenceEffect;
import app.whiteboard.DrawScene;
import app.whiteboard.IntroScene;
import app.whiteboard.PacketHandler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class MenuTest {

    /**
     * Presses at the point and takes the next activity that Robolectric recorded as started. If
     * nothing started, intent is null and getAction throws NullPointerException.
     */
    private static String tapLink(GameBean bean, int x, int y) {
        App.press(bean, x, y);
        Intent intent = shadowOf(bean).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void tapsLeadWhereTheyShould() {
        GameBean bean = App.toMenu();
        assertEquals(DrawScene.class, bean.scene.getClass());

        // The strip pauses, scrolls to its end, pauses and scrolls back.
        CounterEffect strip = ((DrawScene) bean.scene).ticker;
        // phase runs 3 then 5, so the loop waits for stateX 3 and then 1 (5 % 4). At state 3 count
        // must equal distance, the end of the scroll, and at state 1 it must be 0. The wait has no
        // frame limit.
        for (int phase = 3; phase <= 5; phase += 2) {
            while (strip.stateX != phase % 4) {
                App.frames(16);
            }
            assertEquals(phase == 3 ? strip.distance : 0, strip.count);
        }

        assertEquals("market://search?q=whiteboard", tapLink(bean, 200, 500));
        assertEquals("https://www.facebook.com/", tapLink(bean, 1090, 550));
        assertEquals("https://www.youtube.com/", tapLink(bean, 1090, 410));

        // The logo icon plays the intro again, released as it goes, and the intro hands back to
        // the menu.
        FadeSequenceEffect logo = ((DrawScene) bean.scene).logoButton;
        App.tap(bean, 1090, 680);
        App.frames(1000);
        assertEquals(IntroScene.class, bean.scene.getClass());
        // Checked after the tap, so the button must not stay pressed once the intro starts.
        assertFalse(logo.pressed);
        App.frames(5000);
        assertEquals(DrawScene.class, bean.scene.getClass());

        // Start opens the lobby; Back there returns to the menu.
        App.frames(1000);
        App.tap(bean, 600, 500);
        App.frames(1000);
        assertEquals(PacketHandler.class, bean.scene.getClass());
        bean.onBackPressed();
        App.frames(1000);
        assertEquals(DrawScene.class, bean.scene.getClass());

        // Back on the menu closes the app.
        assertFalse(bean.isFinishing());
        bean.onBackPressed();
        App.frames(100);
        assertTrue(bean.isFinishing());
    }
}
