/*
 * Runs the host side of a shared whiteboard: enter builds the board and toolbar effects and takes
 * the servers from the bean, then step drives a state machine of start networking (0), drawing
 * (1), menu open (2), short wait (3) and countdown then shutdown (4). In state 1, touches add
 * points to the local user's strokes, which are layer 1 on the board. In state 2, touches only
 * mark buttons as pressed and the next step acts on them. Remote strokes arrive through onPacket
 * and merge into board.strokes by sender id. onPoll bakes older strokes into the board bitmap and
 * sends a PNG snapshot plus the stroke layers to each client over TCP, using needsRedraw, strokes
 * and board.strokes as shared state.
 */
package app.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.core.GameBean;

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
import app.net.MulticastServer;
import app.net.NetPacket;
import app.net.ServerEvents;
import app.net.ServerListener;
import app.net.ServerLooper;
import app.net.TcpServer;
import app.net.TcpServer2;
import app.scene.Scene;
import app.util.MessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
 * Receives callbacks from the stroke server, the join server and the UI handler, and all of them
 * read or change the same board and stroke tables.
 */
public class DrawScene2 extends Scene
	implements ServerListener, ServerEvents
{
	/**
	 * Holds clients, an ItemData table keyed by id, and peers, a ClientAddress table keyed by id.
	 * It is set from bean.joinServer in enter and started in step state 0, so enter must run
	 * first.
	 */
	public TcpServer2 clientRegistry;
    /**
     * Local user's strokes keyed by strokeId; currentStroke adds missing entries and onPoll
     * removes the ones it has baked.
     */
    public SparseArray<Stroke> strokes;
    
    public PaintBoard board;
    public OutlineEffect painter;
    public FrameEffect menuButton;
    public BonusEffect eraser;
    
    public FadeSequenceEffect closeButton;
    public FadeSequenceEffect colorButton;
    public FadeSequenceEffect lineButton;
    public FadeSequenceEffect modeButton;
    public FadeSequenceEffect clearButton;
    public FadeSequenceEffect restoreButton;
    
    public PaintEffect paletteBar;
    public LineEffect sizeBar;
    
    public OrbitEffect statusBar;
    public FadeEffect countdown;
    
    /**
     * Set on a touch down outside the menu button and cleared on up or pointer-up; move events are
     * ignored while it is false.
     */
    public boolean drawing;
    public int strokeId;
    
    public int pointIndex;
    /**
     * Set by clear and by a client join; the next onPoll sends a snapshot with hasData true and
     * clears it.
     */
    public boolean needsRedraw;
    
    public TcpServer strokeServer;
    
    /**
     * Counts step calls in state 3: it rises from 0 to 5 over five calls, and the sixth call
     * starts the countdown.
     */
    public int waitTicks;
    
	public DrawScene2(GameBean bean)
	{
		super(bean);
	}

	@Override
	public void enter()
	{		
		// The board starts in mode 1, pen, and painter draws from this same board instance.
		board = new PaintBoard();
		board.init();
		board.mode  = 1;
		painter = new OutlineEffect(bean);
		painter.board = board;
		menuButton = new FrameEffect(bean);
		menuButton.setOffset(UiConfig.screenSize);
		menuButton.setBounds(UiConfig.thumbBounds);
		menuButton.setState(5);
		
		strokes = new SparseArray<Stroke>();
		
		eraser = new BonusEffect(bean);
		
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
		clearButton = new FadeSequenceEffect(bean);
		clearButton.setOffset(UiConfig.restoreSize);
		clearButton.setBounds(UiConfig.restoreBounds);
		paletteBar = new PaintEffect(bean);
		paletteBar.setOffset(UiConfig.shapeOffset);
		paletteBar.paint.setColor(bean.penColor);
		sizeBar = new LineEffect(bean);
		
		restoreButton = new FadeSequenceEffect(bean);
		restoreButton.setOffset(UiConfig.eraseOffset);
		restoreButton.setBounds(UiConfig.eraseBounds);
		
		statusBar = new OrbitEffect(bean);
		statusBar.setOffset(UiConfig.labelSize);

		strokeServer = bean.strokeServer;
		countdown = new FadeEffect(bean);
		countdown.setState(3);
		
		clientRegistry = bean.joinServer;
	}
	
	@Override
	public void onBack()
	{
		// In state 2, close is pressed so the next step closes the menu. States 3 and 4 do
		// nothing, and any other state posts message 11.
		if (state == 2)
		{
			closeButton.setPressed(true);
		}
		else if (state != 3 && state != 4)
		{
			bean.handler.sendEmptyMessage(11);
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{		
		painter.draw(canvas);
		menuButton.draw(canvas);
		eraser.draw(canvas);
		colorButton.drawState(canvas);
		lineButton.drawState(canvas);
		modeButton.drawState(canvas);
		clearButton.drawState(canvas);
		closeButton.drawState(canvas);
		paletteBar.draw(canvas);
		sizeBar.draw(canvas);
		restoreButton.drawState(canvas);
		statusBar.draw(canvas);
		countdown.draw(canvas);
	}

	@Override
	public void tick(long delta)
	{
		// Runs each frame alongside step; only the status bar and countdown animate over time.
		statusBar.animateOrbit();
		countdown.advanceFade(delta);
	}

	@Override
	public void onTouch(float x, float y, MotionEvent me)
	{
		// Integer copies are used only for button hit tests, while stroke points use the float
		// coordinates from the event.
		int ix = (int)x;
		int iy = (int)y;
		if (state == 1)
		{
			int fingers = me.getPointerCount();
			if (me.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Opening the menu first calls applyMode so the buttons shown match the current
				// board mode.
				if (menuButton.contains(ix, iy))
				{
					applyMode();
					eraser.setState(1);
					modeButton.setState(12);
					clearButton.setState(13);
					closeButton.setState(9);
					state = 2;
				}
				else
				{
		    		if (board.mode == 3)
		    		{
						// In pan/zoom mode a single-finger down only resets the drag and pinch
						// baselines, so no stroke is touched.
						if (fingers == 1)
						{
							board.resetDrag();
							board.lastDistance = 0;
						}
					}
		    		else
		    		{
		    			float xf = me.getX();
						float yf = me.getY();
						
						// The style is set only on the first point of a stroke: pen uses penWidth,
						// eraser uses eraserWidth, and any other mode gets 0.
						Stroke line = currentStroke();
						line.addPoint(xf, yf, board.matrix);
						int value = board.mode;
						int width = 0;
						if (value == 1)
						{
							width = bean.penWidth;
						}
						else if (value == 2)
						{
							width = bean.eraserWidth;
						}
						line.setStyle(value, bean.penColor, width);
						// mergeStroke returns the index to continue from, and it must be passed
						// back on the next call for this stroke.
						pointIndex = board
								.mergeStroke(1,
										strokeId,
										pointIndex, line);
						
		    		}
		    		// Also set in mode 3 so that the following move events pan or zoom.
		    		drawing = true;
				}
			}
			else if (me.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (!drawing) return;
				if (board.mode == 3)
				{
					if (fingers == 2)
					{
						float x1 = me.getX(0);
						float y1 = me.getY(0);
						float x2 = me.getX(1);
						float y2 = me.getY(1);
						board.zoom(x1, y1, x2, y2);
					}
					else if (fingers == 1)
					{
						board.drag(me.getX(), me.getY());
					}
				}
				else
				{
					float xf = me.getX();
					float yf = me.getY();
					
					Stroke line = currentStroke();
					line.addPoint(xf, yf, board.matrix);
					
					pointIndex = board
							.mergeStroke(1, strokeId,
									pointIndex, line);
				}
			}
			else if (me.getAction() == MotionEvent.ACTION_UP)
			{
				if (board.mode != 3)
				{
					if (!drawing) return;
					
					float xf = me.getX();
					float yf = me.getY();
					Stroke line = currentStroke();
					line.addPoint(xf, yf, board.matrix);
					pointIndex = board
							.mergeStroke(1, strokeId,
									pointIndex, line);
					// Finished stroke: start a fresh one for the next touch
					pointIndex = 0;
					// After finishing stroke 4, for example, stroke 5 is stored empty in strokes
					// and registered on the board under layer 1.
					strokeId++;
					line = new Stroke();
					strokes.put(strokeId, line);
					board.newStroke(1, strokeId);
				}
				drawing = false;
			}
			else if (me.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
			{
				// During ACTION_POINTER_UP the pointer count still includes the lifting finger, so
				// 2 means one finger remains. Its drag and pinch baselines are reset.
				if (board.mode != 3) return;
				
				boolean touch = fingers == 2;
				if (drawing & touch)
				{
					board.lastDistance = 0;
					board.resetDrag();
				}
				drawing = false;
			}
		}
		else if (state == 2)
		{	
			if (me.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The first hit in this order wins. Color, line and restore react only when
				// applyMode has made them visible (state 10, 11 or 14), while mode, clear and
				// close react to any hit.
				if (colorButton.contains(ix, iy)
						&& colorButton.stateX == 10)
				{
					colorButton.setPressed(true);
				}
				else if (lineButton.contains(ix, iy)
						&& lineButton.stateX == 11)
				{
					lineButton.setPressed(true);
				}
				else if (restoreButton.contains(ix, iy)
						&& restoreButton.stateX == 14)
				{
					restoreButton.setPressed(true);
				}
				else if (modeButton.contains(ix, iy))
				{
					modeButton.setPressed(true);
				}
				else if (clearButton.contains(ix, iy))
				{
					clearButton.setPressed(true);
				}
				else if (closeButton.contains(ix, iy))
				{
					closeButton.setPressed(true);
				}
			}
		}
	}

	@Override
	public void onAnswer(int key)
	{
		// Keys 8, 9 and 10 answer the messages step sends for the color and line buttons, and key
		// 11 answers the message onBack posts.
		if (key == 8)
		{
			paletteBar.paint.setColor(bean.penColor);
		}
		else if (key == 9)
		{
			sizeBar.setLineWidth(bean.penWidth);
		}
		else if (key == 10)
		{
			sizeBar.setLineWidth(bean.eraserWidth);
		}
		else if (key == 11)
		{
			statusBar.setState(1);
			bean.announcer.handler.sendEmptyMessage(3);
			// One packet object is reused and its senderId is rewritten before each dispatch. The
			// local entry with id 1 is included in this loop.
			NetPacket np = MessageFactory.create(3);
			for (int i = 0; i < clientRegistry.clients.size(); i++)
			{
				ItemData cl = clientRegistry.clients.valueAt(i);
				np.senderId = cl.id;
				clientRegistry.dispatch(np);
			}
			// Entering state 3 starts the waitTicks delay in step, then the countdown, then
			// shutdown.
			state = 3;
		}
	}

	@Override
	public void step()
	{
		if (state == 0)
		{
			// The local user is registered as client 1 before the registry starts, matching the
			// layer id used for local strokes.
			clientRegistry.listener = this;
			ItemData self = new ItemData();
			self.id = 1;
			clientRegistry.clients.put(1, self);
			clientRegistry.start();
			MulticastServer server = bean.announcer;
			try
			{
				// If socket setup throws, the error is only logged and the announcer threads below
				// are still started.
				server.socket = new MulticastSocket(19917);
				server.socket.setReuseAddress(true);
				server.socket.setBroadcast(true);
				server.findBroadcast();
			}
			catch (SocketException se)
			{
				Log.v("TEST", "Server initUdpSocket SocketException:" + se.toString());
				se.printStackTrace();
			}
			catch (IOException ioe)
			{
				Log.v("TEST", "Server initUdpSocket IOException:" + ioe.toString());
				ioe.printStackTrace();
			}
			new Thread(server).start();
			new Thread(new ServerLooper(server, server)).start();
			
			// Once networking is up, the painter is enabled and touches start drawing in state 1.
			strokeServer.start(this);
			painter.setState(1);
			state = 1;
		}
		else if (state != 1)
		{
			if (state == 2)
			{
				FadeSequenceEffect button = null;
				// Only the first pressed button, in this order, is handled per call.
				if (colorButton.pressed)
				{
					bean.handler.sendEmptyMessage(8);
					button = colorButton;
				}
				else if (lineButton.pressed)
				{
					// Opens the width picker for the active tool; in mode 3 this button is hidden
					// by applyMode and cannot be pressed.
					if (board.mode == 1)
					{
						bean.handler.sendEmptyMessage(9);
					}
					else if (board.mode == 2)
					{
						bean.handler.sendEmptyMessage(10);
					}
					button = lineButton;
				}
				else if (restoreButton.pressed)
				{
					board.resetMatrix();
					button = restoreButton;
				}
				else if (modeButton.pressed)
				{
					// Cycle pen -> eraser -> two-finger pan/zoom -> pen
					int value = board.mode;
					if (value == 1)
					{
						board.mode = 2;
					}
					else if (value == 2)
					{
						board.mode = 3;
					}
					else if (value == 3)
					{
						board.mode = 1;
					}
					applyMode();
					button = modeButton;
				}
				else if (clearButton.pressed)
				{
					// Clearing resets the board, and needsRedraw makes the next onPoll push the
					// blank canvas with hasData true.
					board.init();
					needsRedraw = true;
					button = clearButton;
				}
				else if (closeButton.pressed)
				{
					// Closing the menu hides every control and returns to drawing. Close is
					// released here, not through button.
					eraser.setState(0);
					colorButton.setState(0);
					lineButton.setState(0);
					modeButton.setState(0);
					clearButton.setState(0);
					closeButton.setState(0);
					restoreButton.setState(0);
					paletteBar.setState(0);
					sizeBar.setState(0);
					closeButton.setPressed(false);
					state = 1;
				}
				if (button != null)
				{
					button.setPressed(false);
				}
			}
			else if (state == 3)
			{
				if (waitTicks < 5)
				{
					waitTicks++;
				}
				else
				{
					countdown.setState(1);
					state = 4;
				}
			}
			else if (state == 4)
			{
				// State 4 waits for the countdown effect to reach state 2, then stops all three
				// servers and asks for scene 2.
				if (countdown.stateX == 2)
				{
					strokeServer.stop();
					clientRegistry.stop();
					bean.announcer.stop();
					bean.nextScene = 2;
				}
			}
		}
	}
	
	/**
	 * Shows the controls for the current mode. Pen shows color, palette, line and size. Eraser
	 * shows line and size. Mode 3 shows only restore. The menu button frame becomes 5, 6 or 7 for
	 * modes 1 to 3, and the size bar takes its width from fetchWidth.
	 */
	public final void applyMode()
	{
		// eraser.mode follows the board's mode. A value outside 1 to 3 changes nothing else.
		int value = board.mode;
		eraser.mode = value;
		LineEffect button = null;
		if (value == 1)
		{
			colorButton.setState(10);
			paletteBar.setState(1);
			menuButton.setState(5);
			restoreButton.setState(0);
			lineButton.setState(11);
			button = sizeBar;
		}
		else if (value == 2)
		{
			colorButton.setState(0);
			paletteBar.setState(0);
			menuButton.setState(6);
			restoreButton.setState(0);
			lineButton.setState(11);
			button = sizeBar;
		}
		else if (value == 3)
		{
			colorButton.setState(0);
			paletteBar.setState(0);
			menuButton.setState(7);
			restoreButton.setState(14);
			lineButton.setState(0);
			sizeBar.setState(0);
		}
		if (button != null)
		{
			button.setLineWidth(fetchWidth(value));
			sizeBar.setState(1);
		}
	}
	
	/**
	 * Returns the stroke stored under strokeId, creating and storing an empty one if none exists,
	 * so callers never get null.
	 */
	public final Stroke currentStroke()
	{
		Stroke lsi = strokes.get(strokeId);
		if (lsi == null)
		{
			lsi = new Stroke();
			strokes.put(strokeId, lsi);
		}
		return lsi;
	}
	
	/**
	 * Maps mode 1 to penWidth and mode 2 to eraserWidth; any other mode gives 0.
	 */
	private int fetchWidth(int value)
	{
		if (value == 1)
		{
			return bean.penWidth;
		}
		else if (value == 2)
		{
			return bean.eraserWidth;
		}
		return 0;
	}
	
	/**
	 * Resolves the sender's id from its host, then makes sure a client entry exists for it. A
	 * sender with no layer gets the incoming stroke table stored as is; otherwise strokes are
	 * merged into its existing layer.
	 */
	@Override
	public void onPacket(NetPacket message, String host)
	{
		int id = clientRegistry.findOrCreatePeer(host).id;
		if (message.lines != null)
		{
			ItemData cl = clientRegistry.clients
					.get(id);
			if (cl == null)
			{
				cl = new ItemData();
				cl.id = id;
				clientRegistry.clients.put(id, cl);
			}
			
			SparseArray<Stroke> lines = board.strokes.get(id);
			SparseArray<Stroke> myCopy = message.lines;
			if (lines == null)
			{
				board.strokes.put(id, myCopy);
			}
			else
			{
				// Only take strokes from the last known one onwards
				int startIndex = 0;
				if (lines.size() > 0)
				{
					// SparseArray keys are kept sorted, so this is the highest key held. With held
					// keys 3 and 7 and incoming keys 5, 7 and 8, key 5 is skipped, key 7 is
					// replaced and key 8 is added.
					startIndex = lines.keyAt(lines.size() - 1);
				}
				
				for (int i = 0; i < myCopy.size(); i++)
				{
					int key = myCopy.keyAt(i);
					Stroke line = myCopy.valueAt(i);
					if (key < startIndex) continue;
					
					lines.put(key, line);
				}
			}
		}
	}

	/**
	 * Runs on the server's poll. It either sends a pending full snapshot or bakes finished strokes
	 * and then decides whether to send at all.
	 */
	@Override
	public void onPoll()
	{
		if (needsRedraw)
		{
			
			sendSnapshots(true);
			needsRedraw = false;
		}
		else
		{
			
			// Bake every stroke but the newest of each user into the canvas
			boolean hasRemainder = false;
			for (int i = 0; i < board.strokes.size(); i++)
			{
				int groupId = board.strokes.keyAt(i);
				SparseArray<Stroke> groups = board.strokes
						.valueAt(i);
				
				// Keys are collected first and removed after the loop, because removing while
				// walking by index would shift later entries. For a layer with keys 2, 3 and 4,
				// strokes 2 and 3 are drawn into the canvas and removed, and stroke 4 stays live.
				Vector<Integer> removeGroup = new Vector<Integer>();
				for (int j = 0; j < groups.size() - 1; j++)
				{
					Stroke line = groups.valueAt(j);
					Path pa = line.getPath();
					Paint paint = line.paint;
					board.canvas.drawPath(pa, paint);
					removeGroup.add(groups.keyAt(j));
				}
				
				for (int j = 0; j < removeGroup.size(); j++)
				{
					groups.remove(removeGroup.get(j));
				}
				
				// Layer 1 mirrors the local strokes table, so baked local strokes are dropped from
				// both.
				if (groupId == 1)
				{
					for (int j = 0; j < removeGroup.size(); j++)
					{
						strokes.remove(removeGroup.get(j));
					}
				}
				
				if (removeGroup.size() > 0)
				{
					hasRemainder = true;
				}
			}
			
			// When nothing was baked, a snapshot with hasData false is sent only if some layer
			// still has more than one stroke or a stroke with points; otherwise nothing is sent.
			if (!hasRemainder)
			{
				boolean singleLine = false;
				
				for (int i = 0; i < board.strokes.size(); i++)
				{
					SparseArray<Stroke> groups = board.strokes
							.valueAt(i);
					
					if (groups.size() > 1)
					{
						singleLine = true;
						break;
					}
					else if (groups.size() == 1)
					{
						Stroke lineInfo = groups.valueAt(0);
						if (lineInfo != null)
						{
							if (lineInfo.points.size() > 0)
							{
								singleLine = true;
								break;
							}
						}
						else
						{
							Log.v("TEST", "lineInfo==null");
						}
					}
				}
				
				if (singleLine)
				{
					sendSnapshots(false);
					return;
				}
			}
			else
			{
				sendSnapshots(true);
			}
		}
	}

	/**
	 * For each client whose peer entry has a host, the board bitmap is encoded as PNG (PNG ignores
	 * the quality value). It is sent with the stroke layers in a code 5 packet, and the bitmap is
	 * encoded again for every client.
	 */
	public final void sendSnapshots(boolean hasData)
	{
		SparseArray<ItemData> clients = clientRegistry.clients;
		for (int i = 0; i < clients.size(); i++)
		{
			try
			{
				ItemData cl = clients.valueAt(i);
				int id = cl.id;
				
				String ipAddress = null;
				ClientAddress client = clientRegistry.peers.get(id);
				if (client != null)
				{
					ipAddress = client.host;
				}
				if (ipAddress != null)
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					board.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
					NetPacket np = MessageFactory.create(5);
					np.hasData = hasData;
					np.groups = board.strokes;
					np.data = stream.toByteArray();
					
					sendTcp(ipAddress, np.toBytes());
				}
			}
			catch (ClassCastException e)
			{
				Log.v("TEST", "ClientInfo removed.");
			}
		}
	}
	
	/**
	 * Opens a new connection per send to port 9916 on an ephemeral local port, with a 2000 ms
	 * connect timeout. Failures are only logged, and the stream and socket are closed in finally
	 * whether or not the write worked.
	 */
	public void sendTcp(String address, byte[] data)
	{
		Socket client = null;
		DataOutputStream dos = null;
		try
		{
			client = new Socket();
			client.bind(null);
			client.setTcpNoDelay(true);
			client.connect((new InetSocketAddress(address,
					9916)), 2000);			
			
			dos = new DataOutputStream(client.getOutputStream());
			dos.write(data);
			dos.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.v("TEST", "sendTcp error:" + e);
		}
		finally
		{
			try
			{
				if (dos != null)
				{
					dos.close();
				}
				if (client != null)
				{
					client.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(int response)
	{
		// Only response 0 is reported to the UI, as message 6; other values are ignored.
		if (response == 0)
		{
			bean.handler.sendEmptyMessage(6);
		}
	}

	@Override
	public void onServerError()
	{
	}

	@Override
	public void onPacket(NetPacket packet, int id)
	{
		int code = packet.code;
		
		// On a join, the client is captured, answered with message 2 and given a layer, and a full
		// snapshot is queued for the next onPoll.
		if (code == 1)
		{
			clientRegistry.captureClient(id);
			NetPacket np = MessageFactory.create(2);
			np.senderId = id;
			clientRegistry.dispatch(np);
			
			// The new client gets its own stroke layer on the board before any of its strokes
			// arrive.
			board.ensureUser(id);
			
			needsRedraw = true;
		}
		
		// A leave (code 3) is honored only from a client already in the client list.
		if (clientRegistry.clients.get(id) != null)
		{
			// This check runs for every code, but only code 3 leads to a release.
			if (code == 3)
			{
				clientRegistry.releaseClient(id);
			}
		}
	}
}
