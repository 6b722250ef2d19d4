/*
 * Broadcasts a request over UDP and listens for replies on the same socket. A ClientLooper thread
 * delivers message 1 to handleMessage, which sends a code-6 packet to the subnet broadcast address
 * on port 19917. Meanwhile run() blocks on the socket on another thread, decodes each datagram's
 * header and hands it with the sender's host to the PacketHandler. The caller must assign socket
 * and listener before either thread starts, and stop() ends both threads.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.MessageFactory;
import app.whiteboard.PacketHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastClient implements Runnable, Handler.Callback {
    public MulticastSocket socket;
    public InetAddress broadcastAddress;
    public PacketHandler listener;
    public boolean running;
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                NetPacket packet = MessageFactory.create(6);
                // Until a broadcast address is known, nothing is sent: this call only searches for
                // one, and message 1 is not queued again here.
                if (broadcastAddress != null) {
                    byte[] bytes = packet.toBytes();
                    DatagramPacket datagramPacket;
                    try {
                        datagramPacket = new DatagramPacket(bytes, bytes.length, broadcastAddress, 19917);
                        socket.send(datagramPacket);
                    } catch (SocketException e) {
                        Log.v("TEST", "MulticastClient sendPacket Socket:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v("TEST", "Client sendPacket IO:" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    findBroadcast();
                }
                break;
        }
        return true;
    }

    /**
     * Takes the first broadcast address of each interface. The break leaves only the address loop,
     * so later interfaces are still scanned and each hit overwrites broadcastAddress.
     */
    public final void findBroadcast() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                List<InterfaceAddress> addresses = iface.getInterfaceAddresses();
                for (int i = 0; i < addresses.size(); i++) {
                    InetAddress broadcast = addresses.get(i).getBroadcast();
                    if (broadcast != null) {
                        broadcastAddress = broadcast;
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            Log.v("TEST", "initBroadcast e:" + e.toString());
        }
    }

    public void stop() {
        if (running) {
            // running is cleared before close so that the receive interrupted by close throws, is
            // logged, and the loop then exits instead of waiting again.
            running = false;
            socket.close();
        }
        if (handler != null) {
            handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastClient handler==null");
        }
    }

    @Override
    public void run() {
        byte[] inBuffer = new byte[10000];
        DatagramPacket inPacket = new DatagramPacket(inBuffer, inBuffer.length);
        running = true;
        while (running) {
            try {
                socket.receive(inPacket);
                NetPacket p = new NetPacket();
                String server = inPacket.getAddress().getHostAddress();
                p.parseHeader(inBuffer);
                listener.onPacket(p, server);
            } catch (IOException e) {
                Log.v("TEST", "MulticastClient error:" + e.toString());
                e.printStackTrace();
            } catch (RuntimeException e) {
                Log.v("TEST", "MulticastClient malformed packet:" + e.toString());
            }
        }
    }
}
