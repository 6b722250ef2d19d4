package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.net.NetPacket;
import app.util.MessageFactory;
import app.whiteboard.DrawScene;
import app.whiteboard.GameScreen;
import app.whiteboard.Stroke;

import java.io.ByteArrayOutputStream;

/**
 * The test plays the host from a second loopback address. The client's own packets go to that
 * address, which is this same machine, so they arrive at the client's own servers: the spy notes
 * them there, and the client ignores them as they do not come from its host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class ClientTest {
    private GameBean bean;

    @After
    public void stop() {
        // Runs after every test, failing ones included, so the next launch can bind the same
        // ports.
        App.stopServers(bean);
    }

    private GameScreen joined(Spy[] spy) throws Exception {
        bean = App.toMenu();
        // Scene 5 is the client, which connects to the spy's address.
        bean.serverAddress = Spy.PEER;
        bean.nextScene = 5;
        App.frames(16);
        GameScreen client = (GameScreen) bean.scene;
        spy[0] = new Spy(bean, client);
        // Checked on the first frame, before the host has answered.
        assertEquals("joining shown", 4, client.statusBar.stateX);
        // The join went to the host's address, here this machine's own server, which notes its
        // sender as a new peer.
        App.until("join sent", () -> bean.joinServer.peers.get(2) != null);

        // A code 2 packet with sender id 7, sent to port 9917, acts as the host's welcome; the
        // client takes 7 as its id and moves to state 2.
        NetPacket welcome = MessageFactory.create(2);
        welcome.senderId = 7;
        Spy.send(9917, welcome);
        App.until("welcomed", () -> client.state == 2);
        assertEquals(7, bean.joinServer.clientId);
        assertEquals(0, client.statusBar.stateX);
        return client;
    }

    @Test
    public void drawsSendsShowsSnapshotsAndLeaves() throws Exception {
        Spy[] spy = new Spy[1];
        GameScreen client = joined(spy);

        // A three-point drag across the middle of the screen is one pen stroke, which must reach
        // the host as code 4 with three points, sender 7 and mode 1.
        App.touch(bean, MotionEvent.ACTION_DOWN, 400, 376);
        App.touch(bean, MotionEvent.ACTION_MOVE, 640, 376);
        App.touch(bean, MotionEvent.ACTION_UP, 880, 376);
        App.until("stroke sent", () -> {
            for (NetPacket sent : spy[0].seen) {
                // Only the first code 4 packet with a three-point stroke decides the check; other
                // packets are skipped.
                if (sent.code == 4 && sent.lines.get(0).points.size() == 3) {
                    return sent.senderId == 7 && sent.lines.get(0).mode == 1;
                }
            }
            return false;
        });

        // The host has baked stroke 0 (its live stroke for this client is 1) and shows user 3's.
        Bitmap board = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        board.setPixel(640, 400, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        board.compress(Bitmap.CompressFormat.PNG, 100, png);
        NetPacket snapshot = MessageFactory.create(5);
        snapshot.hasData = true;
        snapshot.data = png.toByteArray();
        snapshot.groups = new SparseArray<>();
        snapshot.groups.put(7, new SparseArray<Stroke>());
        snapshot.groups.get(7).put(1, new Stroke());
        snapshot.groups.put(3, new SparseArray<Stroke>());
        snapshot.groups.get(3).put(4, HostTest.stroke(Color.GREEN, 10, 10, 50, 50));
        // Snapshots go to port 9916, apart from the join port 9917.
        Spy.send(9916, snapshot);
        App.until("snapshot shown", () -> client.board.bitmap != null);
        assertEquals(Color.RED, client.board.bitmap.getPixel(640, 400));
        assertEquals(2, client.board.strokes.get(3).get(4).points.size());
        // Stroke 0 is baked into the image, so it must be gone both from the client's own strokes
        // and from the board's group 7.
        assertNull("baked stroke dropped", client.strokes.get(0));
        assertNull(client.board.strokes.get(7).get(0));

        App.leaveBoard(bean);
        spy[0].await(3);
        App.until("back on the menu", () -> bean.scene instanceof DrawScene);
    }

    /** Lifting the second finger ends the pinch: the one left does not move the view. */
    @Test
    public void liftingTheSecondFingerEndsThePinch() throws Exception {
        GameScreen client = joined(new Spy[1]);
        // Two mode steps go from pen to eraser to move, which is mode 3.
        App.nextMode(bean);
        App.nextMode(bean);
        assertEquals(3, client.board.mode);
        float[][] centre = App.pinchThenLiftSecondFinger(bean, client.board.matrix);
        // Equal points mean the remaining finger's move did not pan the view.
        assertArrayEquals(centre[0], centre[1], 0.01f);
    }

    @Test
    public void aClosingHostShowsTheQuitNotice() throws Exception {
        GameScreen client = joined(new Spy[1]);
        // Code 3 on the join port means the host is closing.
        Spy.send(9917, MessageFactory.create(3));
        App.until("quit notice", () -> client.state == 4);
        assertEquals(2, client.statusBar.stateX);
        // A tap dismisses the quit notice, and after a second of frames the menu scene is showing.
        App.tap(bean, 640, 376);
        App.frames(1000);
        assertEquals(DrawScene.class, bean.scene.getClass());
    }
}
