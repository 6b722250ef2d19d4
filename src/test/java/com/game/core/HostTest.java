/*
 * Drives a hosted board end to end: each test opens the menu, makes the device the host, and talks
 * to the host's two server ports from a second loopback address through Spy, which also records
 * every packet the servers hand to the scene. The tests check that clients register and leave,
 * that finished strokes are drawn into the board bitmap while live ones stay in the sender's
 * layer, and that snapshots carry both. They also check that a taken port is reported, that
 * polling runs at frame pace, and that touches draw, erase, pan, zoom and reset through the board
 * matrix. Each test keeps its GameBean in the field so stop() can close the servers and free the
 * fixed ports for the next test.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.net.NetPacket;
import app.util.MessageFactory;
import app.whiteboard.DrawScene;
import app.whiteboard.DrawScene2;
import app.whiteboard.Stroke;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class HostTest {
    private GameBean bean;

    @After
    public void stop() {
        // Runs after every test, even a failed one, so ports 9917 and 9916 are released before the
        // next test binds them again.
        App.stopServers(bean);
    }

    /**
     * Reads xy as flat x,y pairs, so stroke(c, 100, 100, 300, 100) gives the points (100,100) and
     * (300,100); an odd count throws ArrayIndexOutOfBoundsException at xy[i + 1]. Each point is
     * added with a fresh identity Matrix.
     */
    static Stroke stroke(int color, int... xy) {
        Stroke stroke = new Stroke();
        for (int i = 0; i < xy.length; i += 2) {
            stroke.addPoint(xy[i], xy[i + 1], new Matrix());
        }
        stroke.setStyle(1, color, 10);
        return stroke;
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, and getPixel then throws, so a
     * snapshot without a decodable image fails the calling check.
     */
    static int pixel(NetPacket snapshot, int x, int y) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(snapshot.data, 0, snapshot.data.length);
        return bitmap.getPixel(x, y);
    }

    /**
     * Sends code 1 from PEER to 9917, then waits until the join server holds an entry under id 2,
     * the first id after the host's own 1.
     */
    private void join() throws Exception {
        Spy.send(9917, MessageFactory.create(1));
        App.until("client registered", () -> bean.joinServer.clients.get(2) != null);
    }

    @Test
    public void servesAClientAndClosesTheBoard() throws Exception {
        bean = App.toMenu();
        DrawScene2 host = App.host(bean);
        Spy spy = new Spy(bean, host);

        // The first client gets id 2, after the host's own 1, and a welcome that carries it.
        join();
        // The peer entry records the address the connection came from, which is PEER because Spy
        // binds its socket there.
        assertEquals(Spy.PEER, bean.joinServer.peers.get(2).host);
        assertEquals(2, spy.await(2).senderId);

        // Its finished stroke is baked into the board; its live one stays in its layer.
        NetPacket strokes = MessageFactory.create(4);
        strokes.senderId = 2;
        strokes.lines = new SparseArray<>();
        // Key 0 runs from x 100 to 300 at y 100, so once it is baked the board pixel (200,100)
        // lies under it; key 1 is a single point and must stay live.
        strokes.lines.put(0, stroke(Color.RED, 100, 100, 300, 100));
        strokes.lines.put(1, stroke(Color.BLUE, 100, 200));
        Spy.send(9916, strokes);
        // Fetched once after join, and the check below polls this same SparseArray. It expects
        // only key 1 to remain once key 0 is baked.
        SparseArray<Stroke> layer = host.board.strokes.get(2);
        App.until("stroke baked", () -> host.board.bitmap.getPixel(200, 100) == Color.RED
                && layer.size() == 1 && layer.keyAt(0) == 1);

        // Snapshots carry the baked board as PNG and every user's live strokes.
        App.until("snapshot", () -> {
            // seen is a CopyOnWriteArrayList, so this loop reads a fixed view and does not throw
            // while server threads keep adding to it.
            for (NetPacket packet : spy.seen) {
                // The first code 5 packet that has data and shows red at (200,100) decides the
                // result. Its group for user 2 must hold key 1 with its one point; later snapshots
                // are not consulted.
                if (packet.code == 5 && packet.hasData && pixel(packet, 200, 100) == Color.RED) {
                    return packet.groups.get(2).get(1).points.size() == 1;
                }
            }
            return false;
        });

        // Closing: Back asks first, then the client is told (3) and every server stops.
        App.leaveBoard(bean);
        assertEquals(2, spy.await(3).senderId);
        App.until("back on the menu", () -> bean.scene instanceof DrawScene);
        // Binding a ServerSocket throws BindException if the port is still held, so these two
        // lines prove both servers have closed.
        new ServerSocket(9917).close();
        new ServerSocket(9916).close();
    }

    @Test
    public void aClientThatLeavesLeavesTheList() throws Exception {
        bean = App.toMenu();
        App.host(bean);
        join();
        // Code 3 comes from the same PEER address: it removes id 2 and leaves the host's own entry
        // 1 in place.
        Spy.send(9917, MessageFactory.create(3));
        App.until("client released", () -> bean.joinServer.clients.get(2) == null);
        assertTrue(bean.joinServer.clients.get(1) != null);
    }

    @Test
    public void reportsATakenPort() throws Exception {
        bean = App.toMenu();
        // While this socket holds 9917, the host's server cannot bind it. The toast is awaited
        // before the try block closes the socket.
        try (ServerSocket taken = new ServerSocket(9917)) {
            App.host(bean);
            App.until("port reported", () -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("9917"));
    }

    /** The step that bakes strokes and sends snapshots is polled at a frame's pace, not in a spin. */
    @Test
    public void pollsAtAFramesPace() throws Exception {
        bean = App.toMenu();
        Spy spy = new Spy(bean, App.host(bean));
        Thread.sleep(1000);
        int polls = spy.polls.get();
        // A one second sleep with a bound of 200 polls lets a frame-paced loop pass but fails a
        // busy spin; zero means polling never started.
        assertTrue("polled " + polls + " times in a second", polls > 0 && polls < 200);
    }

    private void touch(int action, float... xy) {
        App.touch(bean, action, xy);
    }

    /**
     * Three events per stroke, for example line(400, 880, 376) goes down at 400, moves to 640 and
     * lifts at 880, all at y 376.
     */
    private void line(float fromX, float toX, float y) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    private void nextMode(DrawScene2 host) {
        App.nextMode(bean);
        assertEquals(1, host.state);
    }

    /** Touches are screen pixels taken into the board through its matrix. */
    @Test
    public void drawsErasesPansAndZooms() throws Exception {
        bean = App.toMenu();
        DrawScene2 host = App.host(bean);
        // Board point (640,400) maps to screen (640,376) under the starting matrix, so a line
        // drawn at screen y 376 crosses board y 400.
        float[] centre = {640, 400};
        host.board.matrix.mapPoints(centre);
        assertEquals(376f, centre[1], 0.01);

        line(400, 880, 376);
        line(400, 880, 470);
        App.until("pen strokes baked", () -> host.board.bitmap.getPixel(640, 400) == Color.WHITE
                && host.board.bitmap.getPixel(640, 500) == Color.WHITE);

        nextMode(host);
        line(400, 880, 376);
        App.until("erased", () -> host.board.bitmap.getPixel(640, 400) == Color.TRANSPARENT);

        nextMode(host);
        assertEquals(3, host.board.mode);
        // The finger goes down at (640,376), then moves to (650,376) and (690,400). The board
        // point (640,400) ends at (680,400), a shift of (40,24), which is the gap between the two
        // MOVE points, so the step from DOWN to the first MOVE is not applied.
        touch(MotionEvent.ACTION_DOWN, 640, 376);
        touch(MotionEvent.ACTION_MOVE, 650, 376);
        touch(MotionEvent.ACTION_MOVE, 690, 400);
        float[] moved = {640, 400};
        host.board.matrix.mapPoints(moved);
        assertEquals(680f, moved[0], 0.01);
        assertEquals(400f, moved[1], 0.01);

        float[] scale = new float[9];
        host.board.matrix.getValues(scale);
        float before = scale[Matrix.MSCALE_X];
        // The fingers start 100 pixels apart and reach 200 apart on the sixth move (600-20i to
        // 700+20i); the check only asks for more than a 1.2 times gain in scale.
        for (int i = 0; i < 6; i++) {
            touch(MotionEvent.ACTION_MOVE, 600 - 20 * i, 376, 700 + 20 * i, 376);
        }
        host.board.matrix.getValues(scale);
        assertTrue("zoomed in", scale[Matrix.MSCALE_X] > before * 1.2f);

        // Lifting the second finger ends the pinch: the one left does not move the view.
        float[][] lifted = App.pinchThenLiftSecondFinger(bean, host.board.matrix);
        assertArrayEquals(lifted[0], lifted[1], 0.01f);

        // Reset view, then clear the board.
        App.press(bean, 1200, 675);
        App.press(bean, 500, 300);
        // After the reset, the board centre maps back to screen (640,376), the same place as
        // before any pan or zoom.
        float[] reset = {640, 400};
        host.board.matrix.mapPoints(reset);
        assertEquals(640f, reset[0], 0.01);
        assertEquals(376f, reset[1], 0.01);
        App.press(bean, 650, 650);
        // Checked right after the press with no wait, so the clear has to take effect within the
        // press itself.
        assertEquals(Color.TRANSPARENT, host.board.bitmap.getPixel(640, 500));
    }
}
