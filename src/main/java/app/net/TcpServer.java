/*
 * Receives one packet per TCP connection on port 9916. start() sets the listener, then launches
 * the accepting thread and a ServerPoller thread. run() handles connections one at a time on the
 * accept thread, turning each into a NetPacket and passing it with the peer's host to the
 * listener. stop() closes the listening socket and clears both flags.
 */
package app.net;

import android.util.Log;

import app.util.MessageFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer implements Runnable {

    /**
     * header and buffer are reused by every readPacket call, so only one thread may read packets
     * at a time.
     */
    public byte[] header;
    public byte[] buffer;
    public ServerSocket serverSocket;
    public ServerEvents listener;
    public boolean running = false;
    public Thread serverThread;
    public Thread pollThread;
    public volatile boolean polling = false;

    public void start(ServerEvents listener) {
        // listener is set before either thread starts because both threads call into it.
        this.listener = listener;
        serverThread = new Thread(this);
        running = true;
        serverThread.start();
        pollThread = new Thread(new ServerPoller(this));
        polling = true;
        pollThread.start();
    }

    public TcpServer() {
        this.header = new byte[4];
        this.buffer = new byte[2048];
    }

    public NetPacket readPacket(BufferedInputStream bis) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // readFully waits for all 4 size bytes and throws EOFException if the stream ends first.
        // The rest is read until end of stream, so a sender must close its side after one packet,
        // as PendingSender does.
        new DataInputStream(bis).readFully(this.header);
        MessageFactory.readInt(header, 0);
        int receivedSize;
        while ((receivedSize = bis.read(this.buffer)) != -1) {
            baos.write(this.buffer, 0, receivedSize);
        }
        NetPacket packet = new NetPacket();
        try {
            packet.parse(baos.toByteArray());
        } catch (RuntimeException e) {
            throw new IOException("malformed packet", e);
        }
        return packet;
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        running = false;
        polling = false;
    }

    @Override
    public void run() {
        this.serverSocket = null;
        try {
            this.serverSocket = new ServerSocket(9916);
        } catch (IOException e) {
            // If port 9916 cannot be bound, the loop below never runs and the thread ends after
            // reporting the error.
            listener.onServerError();
            e.printStackTrace();
        }

        while (running && this.serverSocket != null) {
            BufferedInputStream bis = null;
            Socket clientSocket = null;
            try {
                clientSocket = this.serverSocket.accept();
                String host = clientSocket.getInetAddress().getHostAddress();
                bis = new BufferedInputStream(clientSocket.getInputStream());
                NetPacket packet = readPacket(bis);
                listener.onPacket(packet, host);
            } catch (IOException e) {
                Log.v("TEST", "E:" + e.toString());
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
