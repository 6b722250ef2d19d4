/*
 * A lobby scene. On its first step it opens a multicast socket, starts a MulticastClient thread
 * and a ClientLooper thread, and then fills a scrolling list from the packets the client hands to
 * onPacket. A code 7 packet adds a board once per announced text, and a code 9 packet removes
 * every row from its sender's address. Touches scroll or pick rows, open the nickname dialog, send
 * message 1 to the client's handler, or leave through nextScene: 4 to host, 5 to join the selected
 * board's host, or 2 for the menu.
 */
package app.whiteboard;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.effect.FadeSequenceEffect;
import app.effect.FrameEffect;
import app.effect.ScrollListEffect;
import app.effect.TextEffect;
import app.layout.UiConfig;
import app.net.ClientLooper;
import app.net.MulticastClient;
import app.net.NetPacket;
import app.scene.Panel;
import app.scene.Scene;

import java.io.IOException;
import java.net.MulticastSocket;

/**
 * The lobby: lists the boards that other devices host on the LAN, each once by nickname, and leads
 * to joining the chosen one, hosting one, or back to the menu.
 */
public class PacketHandler extends Scene {

    public MulticastClient client;
    public ScrollListEffect list;
    public FadeSequenceEffect nameButton, colorBox, searchButton, createButton;
    public FrameEffect joinButton;
    public TextEffect nameLabel;
    /**
     * True only from an ACTION_DOWN inside the list to the next ACTION_UP, so moves and releases
     * that began elsewhere are ignored.
     */
    public boolean dragging;
    /**
     * Last key handed to a list row; it is only ever incremented, so a removed board's key is
     * never reused.
     */
    public int lastKey;

    public PacketHandler(GameBean bean) {
        super(bean);
    }

    @Override
    public void enter() {
        // Every widget is rebuilt on each entry; GameBean resets state to 0 before calling enter,
        // so step will also open the socket again.
        nameButton = button(3, UiConfig.statusOffset, UiConfig.startBounds);
        colorBox = button(4, UiConfig.scoreOffset, UiConfig.joinBounds);
        // The swatch shows the colour stored in boardColor, which the host sends with its
        // announcement.
        colorBox.paint = new Panel(bean.boardColor);
        searchButton = button(7, UiConfig.timerOffset, UiConfig.iconBounds);
        createButton = button(5, UiConfig.nameOffset, UiConfig.createBounds);

        joinButton = new FrameEffect(bean);
        joinButton.setOffset(UiConfig.endOffset);
        joinButton.setBounds(UiConfig.endBounds);
        joinButton.setState(3);

        nameLabel = new TextEffect(bean);
        nameLabel.setOffset(UiConfig.titleOffset);
        nameLabel.setState(2);

        list = new ScrollListEffect(bean);
        list.setOffset(UiConfig.buttonOffset);
        // Rows take the create button's width and height, so the list's geometry follows that
        // button's layout bounds.
        list.cellWidth = UiConfig.createBounds[2];
        list.itemHeight = UiConfig.createBounds[3];
        // scrollOffset is the visible height that updateMaxScroll measures the rows against.
        list.scrollOffset = UiConfig.bannerBounds[3];
        // The list's hit box is one row wide and as tall as the visible area.
        list.setBounds(new int[]{0, 0, list.cellWidth, list.scrollOffset});
        list.items = new SparseArray<ItemData>();
        list.selectPaint = list.getPaint(6);
        // White text at 40 layout units; the Panel constructor scales it by scaleY, which is
        // already set because GameBean only enters scenes once the view has a size.
        list.textPaint = new Panel(255, 255, 255, 255, 40);
    }

    public final FadeSequenceEffect button(int state, int[] offset, int[] bounds) {
        FadeSequenceEffect button = new FadeSequenceEffect(bean);
        button.setOffset(offset);
        button.setBounds(bounds);
        button.setState(state);
        return button;
    }

    @Override
    public void step() {
        // State 0 means the first step after enter; setting state 1 at the end makes this setup
        // run once per entry and turns touches on.
        if (state == 0) {
            client = new MulticastClient();
            client.listener = this;
            try {
                // An IOException while opening the socket is only logged, and the scene still
                // starts both threads.
                client.socket = new MulticastSocket(19917);
                client.socket.setReuseAddress(true);
                client.socket.setBroadcast(true);
                client.findBroadcast();
            } catch (IOException e) {
                Log.v("TEST", "Client initUdpSocket:" + e.toString());
            }
            new Thread(client).start();
            // The looper's first message sends the discovery request.
            new Thread(new ClientLooper(client, client)).start();
            state = 1;
        }
        // Copied every frame, so a name set in the nickname dialog shows at once.
        nameLabel.text = bean.nickname;
    }

    /**
     * MulticastClient's receive thread hands over every packet; the list changes on the main
     * thread, which draws it.
     */
    public void onPacket(final NetPacket packet, final String address) {
        // The receive thread calls onPacket, so the list change is posted to the main handler,
        // where drawing and touches also read the SparseArray.
        bean.handler.post(() -> {
            SparseArray<ItemData> items = list.items;
            // A board is added only when no row has the same text yet, so repeated announcements
            // of one nickname keep a single row.
            if (packet.code == 7 && list.findItemKey(packet.text) == -1) {
                ItemData board = new ItemData();
                board.id = ++lastKey;
                board.title = packet.text;
                board.host = address;
                board.paint = new Panel(packet.tag);
                items.put(board.id, board);
            } else if (packet.code == 9) {
                // The loop walks backwards so that removeAt does not shift rows still to be
                // checked, and every board from that address is dropped.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (address.equals(items.valueAt(i).host)) {
                        items.removeAt(i);
                    }
                }
            }
            // Recomputed after any packet, so the scroll limit matches the new number of rows.
            list.updateMaxScroll();
        });
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int ix = (int) x;
        int iy = (int) y;
        // Touches are ignored until the first step sets state 1, because client is still null
        // before that.
        if (state != 1) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (list.contains(ix, iy)) {
                dragging = true;
                list.touchStartY = iy;
                list.touchY = iy;
            } else if (nameButton.contains(ix, iy)) {
                bean.handler.sendEmptyMessage(4);
            } else if (searchButton.contains(ix, iy)) {
                client.handler.sendEmptyMessage(1);
            } else if (createButton.contains(ix, iy)) {
                leave(4);
            } else if (joinButton.contains(ix, iy)) {
                // selectedIndex holds a row key, not a position; if no row has that key, get
                // returns null and the tap does nothing.
                ItemData board = list.items.get(list.selectedIndex);
                if (board != null) {
                    // The host address is stored before leaving, so the client scene entered next
                    // has it.
                    bean.serverAddress = board.host;
                    leave(5);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            list.touchY = iy;
        } else if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            list.touchY = iy;
            int scroll = list.computeScrollOffset();
            // A touch that hardly moved chooses the row under it; a drag keeps its scroll.
            if (Math.abs(list.touchY - list.touchStartY) < 10) {
                // The row comes from the touch position plus the scroll; e.g. iy 250, offsetY 100,
                // scroll 60 and itemHeight 80 give (250 - 100 + 60) / 80 = 2, the third row.
                int row = (iy - list.offsetY + scroll) / list.itemHeight;
                // A tap below the last row selects nothing; keyAt turns the position into that
                // row's key.
                if (row < list.items.size()) {
                    list.selectedIndex = list.items.keyAt(row);
                }
            }
            // The released scroll becomes the new base and the start point moves to the release,
            // so the next drag continues from here.
            list.baseOffset = scroll;
            list.touchStartY = iy;
            dragging = false;
        }
    }

    public final void leave(int scene) {
        // Every exit goes through this method, so the client is always stopped before the frame
        // loop switches scenes.
        client.stop();
        bean.nextScene = scene;
    }

    @Override
    public void onBack() {
        leave(2);
    }

    @Override
    public void tick(long elapsedTime) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn back to front: the list first, then the buttons and label over it.
        list.drawImage(canvas, 1, 0, 0);
        list.draw(canvas);
        nameButton.drawState(canvas);
        colorBox.drawState(canvas);
        nameLabel.draw(canvas);
        searchButton.drawState(canvas);
        createButton.drawState(canvas);
        joinButton.draw(canvas);
    }
}
