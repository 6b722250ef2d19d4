/*
 * Answers UDP broadcasts with the game's nickname and board colour. A ServerLooper thread owns the
 * Handler. Message 1, queued once at startup, broadcasts a code-7 packet; message 3 broadcasts
 * code 9; message 2 sends code 7 straight back to one host. run() blocks on the socket on another
 * thread, reads the packet code and, for code 6, posts message 2 with the sender's host, so all
 * sending happens on the Looper thread. socket must be set before either thread starts.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.MessageFactory;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastServer implements Runnable, Handler.Callback {
    public boolean running;
    public MulticastSocket socket;
    public GameBean game;
    public InetAddress broadcastAddress;
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        NetPacket packet;

        // Codes 7 and 9 are built by MessageFactory. The text and tag set afterwards are
        // serialised only if that packet's type is 1, since NetPacket.toBytes writes them only for
        // that type.
        switch (msg.what) {
            case 1:
                packet = MessageFactory.create(7);
                packet.text = game.nickname;
                packet.tag = game.boardColor;
                send(packet);
                break;

            case 3:
                //告知
                packet = MessageFactory.create(9);
                send(packet);
                break;

            case 2:
                // msg.obj is the sender's host string posted by run(). The reply goes to that host
                // on port 19917 rather than to the broadcast address.
                String server = (String) msg.obj;
                packet = MessageFactory.create(7);
                packet.text = game.nickname;
                packet.tag = game.boardColor;
                byte[] bytes1 = packet.toBytes();
                DatagramPacket datagramPacket1;
                try {
                    datagramPacket1 = new DatagramPacket(bytes1, bytes1.length, new InetSocketAddress(server, 19917));
                    socket.send(datagramPacket1);
                } catch (SocketException e) {
                    Log.v("TEST", "Server sendPacket Socket:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("TEST", "Server sendPacket IO:" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    public MulticastServer(GameBean game) {
        this.game = game;
    }

    public void send(NetPacket packet) {
        // Without a broadcast address the packet is dropped and only a search runs, so a later
        // call can then send.
        if (broadcastAddress != null) {
            byte[] bytes = packet.toBytes();
            DatagramPacket datagramPacket;
            try {
                datagramPacket = new DatagramPacket(bytes, bytes.length, broadcastAddress, 19917);
                socket.send(datagramPacket);
            } catch (SocketException e) {
                Log.v("TEST", "sendPacket Socket:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "sendPacket IO:" + e.toString());
                e.printStackTrace();
            }
        } else {
            findBroadcast();
        }
    }

    /**
     * This is the same scan as in MulticastClient: the break only ends one interface's address
     * list, so every later interface with a broadcast address overwrites the field.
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

    @Override
    public void run() {
        byte[] inBuffer = new byte[10000];
        DatagramPacket inPacket = new DatagramPacket(inBuffer, inBuffer.length);
        running = true;
        while (running) {
            try {
                socket.receive(inPacket);
                String server = inPacket.getAddress().getHostAddress();

                // Steps through the layout that parseHeader uses: size, code, senderId and type,
                // then for type 1 a text length, the text and a tag. Every field is a 4-byte int
                // except the text.
                int offset = 0;
                MessageFactory.readInt(inBuffer, offset);
                offset += 4;
                int code = MessageFactory.readInt(inBuffer, offset);
                offset += 4;
                MessageFactory.readInt(inBuffer, offset);
                offset += 4;
                boolean hasText = 1 == MessageFactory.readInt(inBuffer, offset);
                offset += 4;
                if (hasText) {
                    int l2 = MessageFactory.readInt(inBuffer, offset);
                    offset += 4;
                    // offset is 20 here, so with the 10000-byte buffer the length may be at most
                    // 9976, leaving 4 bytes for the tag. An out-of-range length skips the text
                    // instead of throwing.
                    if (l2 >= 0 && l2 <= inBuffer.length - offset - 4) {
                        new String(inBuffer, offset, l2);
                        offset += l2;
                        MessageFactory.readInt(inBuffer, offset);
                    }
                }
                // handler is created by ServerLooper and must exist before a code-6 datagram
                // arrives.
                if (code == 6) {
                    //告知客戶端的吃有一個客戶端要求伺服器
                    Message message = new Message();
                    message.what = 2;
                    message.obj = server;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                Log.v("TEST", "error:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (running) {
            // running is cleared before close so that the interrupted receive ends the loop
            // instead of waiting again.
            running = false;
            socket.close();
        }
        if (handler != null) {
            handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastServer handler==null");
        }
    }
}
