/*
 * Runs two GameBeans side by side: the guest sits in the lobby listing boards while the owner
 * names itself, hosts a board, closes it and hosts it again. The test checks that the guest lists
 * the board exactly once, with the owner's nickname and board colour, even when the owner's
 * announcer is triggered again. It also checks that the guest drops the board on close, and that
 * choosing it sets the guest's server address and registers the guest as the owner's second
 * client. stop() closes both beans' servers.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.whiteboard.DrawScene;
import app.whiteboard.DrawScene2;
import app.whiteboard.ItemData;
import app.whiteboard.PacketHandler;

/**
 * Two copies of the app in one process: one waits in the lobby while the other hosts. They meet
 * through the broadcast address of this test's own network namespace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class LobbyTest {
    private GameBean guest;
    private GameBean owner;

    @After
    public void stop() {
        App.stopServers(guest);
        App.stopServers(owner);
    }

    /**
     * Taps Start at (600,500) and runs a second of frames. The cast throws ClassCastException if
     * the scene that results is not a PacketHandler.
     */
    private static PacketHandler lobby(GameBean bean) {
        App.tap(bean, 600, 500);
        App.frames(1000);
        return (PacketHandler) bean.scene;
    }

    /**
     * Leaves the owner's lobby by hosting, and requires that the lobby's client has stopped, so
     * the lobby is not still running alongside the board.
     */
    private void host() {
        PacketHandler lobby = lobby(owner);
        App.tap(owner, 950, 220);
        App.frames(100);
        assertEquals(DrawScene2.class, owner.scene.getClass());
        assertTrue("the lobby's client stopped", !lobby.client.running);
    }

    @Test
    public void listsBoardsOnceDropsClosedOnesAndJoins() throws Exception {
        guest = App.launch();
        owner = App.toMenu();
        PacketHandler lobby = lobby(guest);

        // The owner names the board in its lobby, then creates it; the guest lists it once.
        lobby(owner);
        App.tap(owner, 175, 85);
        App.frames(50);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ann");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.frames(1000);
        assertEquals("Ann", owner.nickname);
        host();
        App.until("board listed", () -> lobby.list.items.size() == 1);
        ItemData board = lobby.list.items.valueAt(0);
        assertEquals("Ann", board.title);
        assertEquals(owner.boardColor, board.paint.getColor());
        // Sends message 1 to the announcer's handler again; after the wait and the frames the list
        // still holds one entry, so a repeat for the same board adds no duplicate.
        owner.announcer.handler.sendEmptyMessage(1);
        Thread.sleep(300);
        App.frames(300);
        assertEquals(1, lobby.list.items.size());

        // Closing the board tells the LAN, and the guest drops it.
        App.leaveBoard(owner);
        App.until("board dropped", () -> lobby.list.items.size() == 0);
        App.until("owner on the menu", () -> owner.scene instanceof DrawScene);

        // Hosted again, it is listed again; the guest chooses it and joins.
        App.frames(1000);
        host();
        App.until("board listed again", () -> lobby.list.items.size() == 1);
        // Two taps select the listed board and confirm; the guest's next scene becomes 5 and its
        // server address matches the listed host.
        App.tap(guest, 300, 290);
        App.tap(guest, 1065, 590);
        assertEquals(5, guest.nextScene);
        assertEquals(lobby.list.items.valueAt(0).host, guest.serverAddress);
        // The owner's client list then holds 2 entries: its own id 1 and the guest.
        App.until("guest joined the owner", () -> owner.joinServer.clients.size() == 2);
    }
}
