/*
 * Runs a blocking accept loop on its own thread that reads one length-prefixed packet per TCP
 * connection. It passes that packet to the listener together with a small integer id for the
 * remote host. Hosts map to ids in peers: a host seen before keeps its id, and a new host gets the
 * lowest free id from 2 up. dispatch queues outgoing packets in outbox under the lock of the
 * PendingSender that start creates, so start must run before dispatch. stop ends the accept loop
 * by closing the server socket and empties all maps.
 */
package app.net;

import android.util.Log;
import android.util.SparseArray;

import app.util.MessageFactory;
import app.whiteboard.ItemData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class TcpServer2 implements Runnable
{
    // 对端id与地址(host)的映射, 每个host只有一项
    public SparseArray<ClientAddress> peers = new SparseArray<>();
    /**
     * Holds at most one pending request per peer id, because put on an existing key replaces the
     * request already stored there.
     */
    public SparseArray<Request> outbox = new SparseArray<>();
    /**
     * Holds ItemData per client id, filled by captureClient and emptied by releaseClient and stop.
     */
    public SparseArray<ItemData> clients = new SparseArray<>();

    public int clientId; // 当前客户端ID
    public Thread thread;
    public ServerSocket serverSocket;
    /**
     * start sets this before the thread begins, so the loop in run is entered; stop clears it.
     */
    public boolean running;
    public PendingSender worker;
    public ServerListener listener;

    public void stop()
    {
        // The socket is closed only while running; closing it makes a blocked accept throw, and
        // run then sees running false and leaves its loop.
        if (running) {
            running = false;
            try {
                if (serverSocket != null)
                    serverSocket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "stop e:" + e);
            }
        }

        // worker exists only after start; its flag is cleared whether or not the server was
        // running.
        if (worker != null)
            worker.running = false;
        // This also drops the id 1 entry that GameScreen registers, so later lookups of peer 1
        // return null.
        peers.clear();
        clients.clear();

        outbox.clear();
    }

    @Override
    public void run()
    {
        // If binding port 9917 fails, serverSocket stays null, the listener gets code 0 and the
        // loop below exits at once.
        serverSocket = null;
        try {
            serverSocket = new ServerSocket(9917);
        }
        catch (IOException e) {
            Log.v("TEST", "serverSocket e:" + e.toString());
            listener.onError(0);
        }

        while  (running){
            if (serverSocket == null)
                break;
            Socket socket = null;
            BufferedInputStream is = null;
            DataOutputStream os = null;

            // Each accepted connection carries exactly one packet: it is read, handed to the
            // listener on this thread, and the socket is closed in finally before the next accept.
            try {
                socket = serverSocket.accept();
                is = new BufferedInputStream(socket.getInputStream());
                os = new DataOutputStream(socket.getOutputStream());
                String host = socket.getInetAddress().getHostAddress();

                // Lookup is by host, so a host registered earlier keeps its id; GameScreen puts
                // the server host under id 1.
                ClientAddress peer = findOrCreatePeer(host);

                NetPacket packet = readPacket(is);
                listener.onPacket(packet, peer.id);
            }
            catch (IOException e) {
                // Accept and read errors, including the one raised when stop closes the socket,
                // are only logged; the loop then rechecks running.
                e.printStackTrace();
                Log.v("TEST", "run e:" + e.toString());
            }
            finally {
                try {
                    if (is != null)
                        is.close();
                    if (os != null)
                        os.close();
                    if (socket != null)
                        socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final ClientAddress findOrCreatePeer(String host)
    {
        // 查找
        for (int i = 0; i < peers.size(); ++i) {
            ClientAddress peer = peers.valueAt(i);
            if (peer.host.equals(host))
                return peer;
        }

        // 添加
        ClientAddress peer = new ClientAddress();
        peer.host = host;
        // New ids start at 2 and take the first unused key: with ids 1 and 2 present the new peer
        // gets 3, and with only 1 present it gets 2.
        int no = 2;
        while (no >= 0 && peers.get(no) != null)
            no++;
        peer.id = no;
        peers.put(no, peer);
        return peer;
    }

    public final NetPacket readPacket(BufferedInputStream bis) throws IOException
    {
        NetPacket packet = new NetPacket();

        byte[] bytes = new byte[4];
        // readFully blocks until all four prefix bytes arrive, or throws EOFException if the
        // stream ends first.
        new DataInputStream(bis).readFully(bytes);
        int packetLength = MessageFactory.readInt(bytes, 0);
        // A length of zero or below yields a packet with code 0, and no body is read.
        if (packetLength > 0) {
            int totalSize = packetLength;
            bytes = readBody(bis, totalSize);
            packet.parse(bytes);
        }
        else
            packet.code = 0;
        return packet;
    }

    private static byte[] readBody(BufferedInputStream bis, int totalSize) throws IOException
    {
        // Copies the body in chunks of at most 8192 bytes until totalSize bytes are read; 20000
        // bytes with full reads come as 8192, 8192 and 3616. The capped initial capacity means a
        // large declared length is not allocated all at once.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(totalSize, 8192));
        byte[] chunk = new byte[8192];
        int remaining = totalSize;
        while (remaining > 0) {
            int n = bis.read(chunk, 0, Math.min(remaining, chunk.length));
            // read returns -1 at end of stream, so a body shorter than declared throws instead of
            // returning partial data.
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    ////////////////////// 以上接收, 以下发送 ////////////////////////////////

    public void dispatch(NetPacket p)
    {
        // 添加一个发送包
        ReentrantLock lock = worker.lock;
        // outbox is changed only while holding the worker's lock; worker is null until start.
        lock.lock();
        try {
            // On an outgoing packet senderId names the destination peer; an id not in peers drops
            // the packet silently.
            int senderId = p.senderId;
            ClientAddress peer = peers.get(senderId);
            if (peer != null) {
                Request request = new Request(peer, p);
                outbox.put(senderId, request);
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * A join: the client enters the client list and gets snapshots.
     */
    public void captureClient(int id)
    {
        ItemData client = new ItemData();
        client.id = id;
        clients.put(id, client);
    }

    /**
     * A leave: the client leaves the client list and gets no more snapshots.
     */
    public void releaseClient(int id)
    {
        clients.remove(id);
    }

    public final void start()
    {
        // running is set before the thread starts so run does not see false and return at once.
        running = true;
        thread = new Thread(this); // 服务器线程
        thread.start();

        // The worker starts after the server thread; its lock is the one dispatch uses.
        worker = new PendingSender(this);
        Thread w = new Thread(worker);
        w.start();
    }
}
