/*
 * Launches the app and steps 16 ms frames while the intro scene is current, tracking its fader's
 * alpha. The alpha must not fall until it reaches 255; after a seven-frame hold it must fall each
 * frame until it reaches 0. Then the menu must be shown with its title text, and after rendering,
 * a corner pixel must match the menu background; the frame is saved to target/menu.png.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.whiteboard.DrawScene;
import app.whiteboard.IntroScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class StartTest {

    /** The intro fades the logo in, holds it, fades it out and hands over to the menu. */
    @Test
    public void introHandsOverToTheMenu() throws Exception {
        GameBean bean = App.launch();
        App.frames(16);
        IntroScene intro = (IntroScene) bean.scene;
        int peakAt = -1;
        int frame = 0;
        // last takes the alpha at the end of each pass and frame counts passes, so every check
        // compares this frame with the one before.
        for (int last = -1; bean.scene == intro; last = intro.fader.alpha, frame++) {
            App.frames(16);
            if (peakAt < 0) {
                assertTrue("fades in", intro.fader.alpha >= last);
                // Stays -1 until alpha first reaches 255, then records that frame.
                peakAt = intro.fader.alpha == 255 ? frame : -1;
            } else if (frame > peakAt + 7) {
                // last == 0 lets alpha rest at 0 while the intro is still the current scene.
                assertTrue("fades out", intro.fader.alpha < last || last == 0);
            }
        }
        // Also fails if the peak came on frame 0.
        assertTrue("the logo was shown whole", peakAt > 0);
        assertEquals(0, intro.fader.alpha);
        assertEquals(DrawScene.class, bean.scene.getClass());
        assertEquals("v1.0", ((DrawScene) bean.scene).titleLabel.text);
        App.frames(1000);
        Bitmap screen = App.screen(bean);
        // Buttons show half transparent for their first five drawn frames, as on a device.
        for (int i = 0; i < 5; i++) {
            screen = App.screen(bean);
        }
        App.save(screen, "target/menu.png");
        // The menu's background, not the intro's logo nor the fade's black, fills the corner.
        assertEquals(0xFFF4EFE0 & 0xF0F0F0F0, screen.getPixel(1275, 300) & 0xF0F0F0F0);
    }
}
