/*
 * Drives the shared whiteboard scene as a state machine on the field state. In state 0 it
 * registers the server host as peer 1, starts both servers and sends a code 1 packet; a code 2
 * reply assigns clientId and opens drawing in state 2, and state 3 shows the floating toolbar. A
 * code 3 packet stops the servers and waits in state 4, and states 5 and 6 fade the overlay before
 * leaving for scene 2. Touches in state 2 build local strokes keyed by strokeIndex, which onPoll
 * resends to port 9916. An incoming packet drops local strokes older than the first one it lists
 * for this client and copies other users' layers onto the board.
 */
package app.whiteboard;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.effect.BonusEffect;
import app.effect.FadeEffect;
import app.effect.FadeSequenceEffect;
import app.effect.FrameEffect;
import app.effect.LineEffect;
import app.effect.OrbitEffect;
import app.effect.OutlineEffect;
import app.effect.PaintEffect;
import app.layout.UiConfig;
import app.net.ClientAddress;
import app.net.NetPacket;
import app.net.ServerEvents;
import app.net.ServerListener;
import app.net.TcpServer;
import app.net.TcpServer2;
import app.scene.Scene;
import app.util.MessageFactory;

import com.game.core.GameBean;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class GameScreen extends Scene implements ServerListener, ServerEvents
{
    public TcpServer2 server;
    public TcpServer strokeServer;

    public BonusEffect hud;
    public FrameEffect toolbar;
    public FadeSequenceEffect closeButton;
    public FadeSequenceEffect colorButton;
    public FadeSequenceEffect lineButton;
    public FadeSequenceEffect modeButton;
    public FadeSequenceEffect restoreButton;
    public PaintEffect colorPanel;
    public LineEffect counter;
    public OrbitEffect statusBar;
    public FadeEffect overlay;

    /**
     * Local strokes not yet confirmed, keyed by strokeIndex; after each finished stroke an empty
     * one is stored under the next index.
     */
    public SparseArray<Stroke> strokes;
    /**
     * Value passed through board.mergeStroke and reset to 0 when a stroke ends.
     */
    public int score;
    /**
     * Only ever incremented, so older strokes always have smaller keys, which the trimming in
     * onPacket relies on.
     */
    public int strokeIndex;

    public PaintBoard board;
    public OutlineEffect outline;

    /**
     * True between a down and an up; move events are ignored while it is false.
     */
    public boolean drawing;
    /**
     * Steps counted in state 5 before the fade starts.
     */
    public int frameCounter;

    public GameScreen(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void enter()
    {
        // server is the same object as bean.joinServer, which sendTcp reads peers from.
        server = bean.joinServer;
        server.listener = this;
        strokeServer = bean.strokeServer;
        outline = new OutlineEffect(bean);

        // board view
        board = new PaintBoard();

        // 设置画布初始尺寸和初始缩放比例
        board.width = 1280.0F;
        board.height = 800.0F;
        board.initGrid();
        board.scale = board.fitScale(board.width, board.height);
        board.resetMatrix();
        board.mode = 1;
        outline.board = board;

        toolbar = new FrameEffect(bean);
        toolbar.setOffset(UiConfig.screenSize);
        toolbar.setBounds(UiConfig.thumbBounds);
        toolbar.setState(5);

        statusBar = new OrbitEffect(bean);
        statusBar.setOffset(UiConfig.labelSize);

        strokes = new SparseArray<>();

        hud = new BonusEffect(bean);

        closeButton = new FadeSequenceEffect(bean);
        closeButton.setOffset(UiConfig.gameSize);
        closeButton.setBounds(UiConfig.quitBounds);

        colorButton = new FadeSequenceEffect(bean);
        colorButton.setOffset(UiConfig.toolbarOffset);
        colorButton.setBounds(UiConfig.lineBounds);

        lineButton = new FadeSequenceEffect(bean);
        lineButton.setOffset(UiConfig.linePickOffset);
        lineButton.setBounds(UiConfig.modeBounds);

        modeButton = new FadeSequenceEffect(bean);
        modeButton.setOffset(UiConfig.modeOffset);
        modeButton.setBounds(UiConfig.clearBounds);

        colorPanel = new PaintEffect(bean);
        colorPanel.setOffset(UiConfig.shapeOffset);
        colorPanel.paint.setColor(bean.penColor);

        counter = new LineEffect(bean);

        restoreButton = new FadeSequenceEffect(bean);
        restoreButton.setOffset(UiConfig.eraseOffset);
        restoreButton.setBounds(UiConfig.eraseBounds);

        overlay = new FadeEffect(bean);
        overlay.setState(3);
    }

    @Override
    public void step()
    {
        // Only one of the color, line, restore and mode presses is handled per step; close is
        // checked separately and can be handled in the same step.
        if (state == 3) {
            if (colorButton.pressed) {
                bean.handler.sendEmptyMessage(8);
                colorButton.setPressed(false);
            }
            else if (lineButton.pressed) {
                // Pen mode sends 9 and eraser mode 10; in mode 3 updateButtons sets this button's
                // state to 0, so onTouch never presses it.
                if (board.mode == 1)
                    bean.handler.sendEmptyMessage(9);
                else if (board.mode == 2)
                    bean.handler.sendEmptyMessage(10);
                lineButton.setPressed(false);
            }
            else if (restoreButton.pressed) // 视图重置到初始化状态
            {
                board.resetMatrix();
                restoreButton.setPressed(false);
            }
            else if (modeButton.pressed) {
                // 切换笔状态
                if (board.mode == 1)
                    board.mode = 2;
                else if (board.mode == 2)
                    board.mode = 3;
                else if (board.mode == 3)
                    board.mode = 1;
                updateButtons();
                modeButton.setPressed(false);
            }

            if (closeButton.pressed)
            {
                // Closing resets the toolbar widgets to state 0 and returns to drawing in state 2.
                hud.setState(0);
                colorButton.setState(0);
                lineButton.setState(0);
                modeButton.setState(0);
                closeButton.setState(0);
                restoreButton.setState(0);
                colorPanel.setState(0);
                counter.setState(0);
                closeButton.setPressed(false);
                state = 2;
            }
        }
        else if (state == 6) {
            // Stops both servers and switches to scene 2 only once the overlay fade reaches state
            // 2.
            if (overlay.stateX == 2) {
                server.stop();
                strokeServer.stop();
                bean.nextScene = 2;
            }
        }
        else if (state == 0) {
            // Registering the server host as id 1 first makes findOrCreatePeer map its connections
            // to id 1, which onPacket requires, and gives sendTcp its target.
            String host = bean.serverAddress;
            server.listener = this;
            ClientAddress peer = new ClientAddress();
            peer.host = host;
            peer.id = 1;
            server.peers.put(1, peer);
            // start must precede dispatch, because dispatch uses the worker that start creates.
            server.start();

            statusBar.setState(4);
            strokeServer.start(this);
            outline.setState(1);
            state = 1;

            NetPacket packet = MessageFactory.create(1);
            // senderId here selects the destination peer for dispatch, not this client's id.
            packet.senderId = 1;
            server.dispatch(packet);
        }
        else if (state == 5) {
            // Waits five steps after onAnswer sent the code 3 packet, then starts the fade into
            // state 6.
            if (frameCounter < 5)
                frameCounter++;
            else {
                overlay.setState(1);
                state = 6;
            }
        }
    }

    @Override
    public void onPoll()
    {
        boolean allGather;

        // 有未提交的笔画时发给对端
        allGather = strokes.size() > 1;
        if (!allGather) {
            allGather = (strokes.size() == 1) && (strokes.valueAt(0).points.size() > 0);
        }
        if (allGather) {
            // The whole unconfirmed map goes out on each poll, so a stroke lost by a failed send
            // is sent again until onPacket trims it.
            NetPacket request = MessageFactory.create(4);
            request.lines = strokes;
            request.senderId = server.clientId;
            sendTcp(request.toBytes());
        }
    }

    private void sendTcp(byte[] data)
    {
        // 找对端-地址
        ClientAddress peer = bean.joinServer.peers.get(1);
        // Returns quietly when peer 1 is absent, as after stop has cleared peers.
        if (peer == null)
            return;
        String host = peer.host;

        // 发送
        Socket s = null;
        DataOutputStream output = null;
        try {
            // Opens a new connection per call to port 9916 of peer 1, with a 2000 ms connect
            // timeout, and closes it after one write.
            s = new Socket();

            s.bind(null);
            // Disables Nagle's algorithm so the single small write is not held back.
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, 9916), 2000);
            output = new DataOutputStream(s.getOutputStream());
            output.write(data);
            output.flush();
        }
        catch (IOException e) {
            // Failures are only logged; the data stays in strokes for the next poll.
            e.printStackTrace();
            Log.v("TEST", "sendTcp error:" + e);
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (s != null) {
                    s.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent e)
    {
        // Integer coordinates are used for widget hit tests, while drawing uses the float event
        // coordinates.
        int wx = (int) x;
        int wy = (int) y;
        if (state == 2) // 游戏进行状态
        {
            int pointerCount = e.getPointerCount();
            if (e.getAction() == MotionEvent.ACTION_DOWN) { // 单指落下
                // check inside
                if (toolbar.contains(wx, wy)) { // 打开工具条
                    updateButtons();
                    hud.setState(1);
                    modeButton.setState(12);
                    closeButton.setState(9);
                    state = 3;
                }
                else {
                    // In move mode a down only resets drag and pinch tracking, so the next move
                    // starts fresh.
                    if (board.mode == 3) { // 移动或缩放
                        if (pointerCount == 1) {
                            board.resetDrag();
                            board.lastDistance = 0.0;
                        }
                    }
                    else { // 落笔
                        float xf = e.getX();
                        float yf = e.getY();

                        // 在画布内,笔/橡皮作画
                        int senderId = server.clientId;
                        Stroke line = currentStroke();
                        line.addPoint(xf, yf, board.matrix);

                        int tb = board.mode;
                        // Width is penWidth in pen mode, eraserWidth in eraser mode and 0
                        // otherwise.
                        int width = (tb == 1) ? bean.penWidth : ((tb == 2) ? bean.eraserWidth : 0);
                        line.setStyle(tb, bean.penColor, width);
                        // Merges on every point under this client's id and strokeIndex, so the
                        // board holds the stroke while it is being drawn.
                        score = board.mergeStroke(senderId, strokeIndex, score, line);
                    }
                    drawing = true;
                }
            }
            else if (e.getAction() == MotionEvent.ACTION_MOVE) { // 单指作图
                if (drawing) {
                    if (board.mode == 3) { // 移动或缩放
                        // Two pointers zoom from both positions and one pointer drags; other
                        // counts are ignored.
                        if (pointerCount == 2) {
                            float x_1 = e.getX(0);
                            float y_1 = e.getY(0);
                            float x_2 = e.getX(1);
                            float y_2 = e.getY(1);
                            // 双指缩放
                            board.zoom(x_1, y_1, x_2, y_2);
                        }
                        else if (pointerCount == 1) {
                            // 画布移动
                            board.drag(e.getX(), e.getY());
                        }
                    }
                    else {
                        // 画布内作画
                        float xf = e.getX();
                        float yf = e.getY();
                        Stroke stroke = currentStroke();
                        stroke.addPoint(xf, yf, board.matrix);
                        int id = server.clientId;
                        score = board.mergeStroke(id, strokeIndex, score, stroke);
                    }
                }
            }
            else if (e.getAction() == MotionEvent.ACTION_UP) { // 单指起落
                if (board.mode == 3) { // 移动或缩放
                    // ignore
                }
                else if (drawing) {
                    // 画布内作画
                    float xf = e.getX();
                    float yf = e.getY();

                    Stroke stroke = currentStroke();
                    stroke.addPoint(xf, yf, board.matrix);
                    int id = server.clientId;
                    score = board.mergeStroke(id, strokeIndex, score, stroke);

                    // Finishes the stroke: score resets, strokeIndex advances and an empty Stroke
                    // is stored under the new index, so onPoll sees more than one entry and sends
                    // the finished stroke.
                    score = 0;
                    ++strokeIndex;
                    Stroke part = new Stroke();
                    strokes.put(strokeIndex, part);

                    int sender = server.clientId;
                    board.newStroke(sender, strokeIndex);
                }
                // drawing clears on every up, so moves are ignored until the next down.
                drawing = false;
            }
            else if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) { // 双指起落
                if (board.mode == 3) { // 移动或缩放
                    if (pointerCount == 2) {
                        // Lifting one of two fingers resets pinch and drag state and clears
                        // drawing, so the remaining finger does not drag until a new down.
                        if (drawing) {
                            board.lastDistance = 0.0;
                            board.resetDrag();
                        }
                    }
                    drawing = false;
                }
            }
        } else if (state == 4) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                overlay.setState(1);
                state = 6;
            }
        }
        else if (state == 3) // 悬浮工具条
        {
            if (e.getAction() == MotionEvent.ACTION_DOWN) { // 按下
                // Color, line and restore presses count only in the states 10, 11 and 14 that
                // updateButtons sets for the current mode; mode and close are always accepted.
                if (colorButton.contains(wx, wy) && colorButton.stateX == 10) {
                    colorButton.setPressed(true);
                }
                else if (lineButton.contains(wx, wy) && lineButton.stateX ==11) {
                    lineButton.setPressed(true);
                }
                else if (restoreButton.contains(wx, wy) && restoreButton.stateX == 14) {
                    restoreButton.setPressed(true);
                }
                else if (modeButton.contains(wx, wy)) {
                    modeButton.setPressed(true);
                }
                else if (closeButton.contains(wx, wy)) {
                    closeButton.setPressed(true);
                }
            }
        }
    }

    @Override
    public void onAnswer(int message)
    {
        // Sends a code 3 packet to peer 1 and waits in state 5 before fading out.
        if (message == 11) {
            statusBar.setState(1);
            NetPacket packet = MessageFactory.create(3);
            packet.senderId = 1;
            server.dispatch(packet);

            state = 5;
        }
        else if (message == 8) {
            // Messages 8, 9 and 10 refresh the color swatch and width indicator from the current
            // bean values.
            colorPanel.paint.setColor(bean.penColor);
        }
        else if (message == 9) {
            counter.setLineWidth(bean.penWidth);
        }
        else if (message == 10) {
            counter.setLineWidth(bean.eraserWidth);
        }
    }

    @Override
    public void onServerError()
    {
    }

    @Override
    public void onError(int code)
    {
    }

    @Override
    public void onPacket(NetPacket packet, String host)
    {
        // put points into layer-map
        SparseArray<SparseArray<Stroke>> layers = packet.groups;

        boolean ok = false;
        int serverId = server.clientId;
        // Only packets from the host registered as peer 1 are applied.
        if (server.peers.get(1) != null) {
            String existed = server.peers.get(1).host;
            ok = (existed != null) && (existed.equals(host));
        }
        if (ok) {
            for (int i = 0; i < layers.size(); ++i)
            {
                int user = layers.keyAt(i);
                SparseArray<Stroke> layer = layers.valueAt(i);

                // SparseArray keys are sorted ascending, so b is the smallest key in this client's
                // own layer, and every local stroke keyed below b is dropped. A layer keyed 7 and
                // 8 with local keys 5 to 8 removes 5 and 6; an empty layer gives b 0 and removes
                // nothing.
                if (user == serverId)
                {
                    int b = 0;
                    if (layer.size() > 0) {
                        b = layer.keyAt(0);
                    }

                    // remove 已提交到服务器的作图数据
                    Vector<Integer> list = new Vector<>();
                    for (int j = 0; j < strokes.size(); j++) {
                        int a = strokes.keyAt(j);
                        if (a < b)
                            list.add(a);
                    }

                    for (int j = 0; j < list.size(); j++) {
                        strokes.remove(list.get(j));
                    }

                    // 去掉本版本绘图指令
                    int sender = server.clientId;
                    // The same cutoff applies to the board's copy of this client's strokes.
                    SparseArray<Stroke> targets = board.strokes.get(sender);
                    if (targets != null) {
                        Vector<Integer> list2 = new Vector<>();
                        for (int j = 0; j < targets.size(); j++) {
                            int a = targets.keyAt(j);
                            if (a < b)
                                list2.add(a);
                        }
                        for (int j = 0; j < list2.size(); j++) {
                            targets.remove(list2.get(j));
                        }
                    }
                }
                else {
                    // Another user's layer replaces whatever the board held for that user.
                    board.strokes.put(user, layer);
                }
            }

            // bitmap
            if (packet.hasData) {
                // This local variable shadows the scene field, so it only picks the status bar
                // state: 3 when decoding ran out of memory, otherwise 0.
                int state;
                byte[] data = packet.data;
                if (data != null) {
                    state = 3;
                    try {
                        // Bytes that BitmapFactory cannot decode yield null, which clears the
                        // board bitmap.
                        board.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        state = 2;
                    }
                    catch (OutOfMemoryError e) {
                    }
                }
                else {
                    state = 2;
                }

                if (state == 3)
                    statusBar.setState(3);
                else
                    statusBar.setState(0);
            }
        }
    }

    /**
     * Called on the TcpServer2 thread; only id 1, the host registered in state 0, is accepted,
     * since other hosts get ids from 2 up.
     */
    @Override
    public void onPacket(NetPacket packet, int senderId)
    {
        int serverId = 1;
        boolean ok = senderId == serverId;

        if (ok) {
            int code = packet.code;

            if (code == 2) {
                // A code 2 packet carries this client's assigned id in senderId, and drawing
                // starts in state 2.
                server.clientId = packet.senderId;
                statusBar.setState(0);
                state = 2;
            }
            else if (code == 3) {
                statusBar.setState(2);
                // A code 3 packet stops both servers, then the scene waits for a tap or back in
                // state 4.
                server.stop();
                strokeServer.stop();
                state = 4;
            }
        }
    }

    public final Stroke currentStroke()
    {
        // Creates and stores an empty stroke when none exists under strokeIndex, so touch handlers
        // never get null.
        Stroke stroke = strokes.get(strokeIndex);
        if (stroke == null) {
            stroke = new Stroke();
            strokes.put(strokeIndex, stroke);
        }
        return stroke;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Later widgets paint over earlier ones, so the overlay covers everything.
        outline.draw(canvas);
        toolbar.draw(canvas);
        hud.draw(canvas);
        colorButton.drawState(canvas);
        lineButton.drawState(canvas);
        modeButton.drawState(canvas);
        closeButton.drawState(canvas);
        colorPanel.draw(canvas);
        counter.draw(canvas);
        restoreButton.drawState(canvas);
        statusBar.draw(canvas);
        overlay.draw(canvas);
    }

    @Override
    public void tick(long time)
    {
        statusBar.animateOrbit();
        overlay.advanceFade(time);
    }

    @Override
    public void onBack()
    {
        // Back starts the fade in state 4 and is ignored in states 5 and 6; other states send
        // handler message 11.
        if (state == 4) {
            overlay.setState(1);
            state = 6;
        }
        else if (state != 5 && state != 6) {
            bean.handler.sendEmptyMessage(11);
        }
    }

    public final void updateButtons()
    {
        // These states decide whether onTouch accepts a press: it requires 10, 11 and 14 for the
        // color, line and restore buttons.
        hud.mode = board.mode;
        if (board.mode == 1) { // 画笔模式
            colorButton.setState(10);
            colorPanel.setState(1);
            toolbar.setState(5);
            restoreButton.setState(0);
            lineButton.setState(11);
            counter.setLineWidth(bean.penWidth);
            counter.setState(1);
        }
        else if (board.mode == 2) { // 橡皮
            colorButton.setState(0);
            colorPanel.setState(0);
            toolbar.setState(6);
            restoreButton.setState(0);
            lineButton.setState(11);
            counter.setLineWidth(bean.eraserWidth);
            counter.setState(1);
        }
        else if (board.mode == 3) { // 移动
            colorButton.setState(0);
            colorPanel.setState(0);
            toolbar.setState(7);
            restoreButton.setState(14);
            lineButton.setState(0);
            counter.setState(0);
        }
    }
}
