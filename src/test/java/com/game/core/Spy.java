/*
 * Installs itself as the listener on both servers in place of the scene, so each callback first
 * records the packet or counts the poll, then passes the same call to the scene. seen and polls
 * are written from server threads and read by the tests. The static send opens a new connection
 * from PEER for each packet, writes its bytes and closes.
 */
package com.game.core;

import static org.junit.Assert.assertNotNull;

import app.net.NetPacket;
import app.net.ServerEvents;
import app.net.ServerListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands between a board scene and its two servers: notes every packet they hand over, then hands
 * it on unchanged. Also sends packets as another device would, from a second loopback address.
 */
public class Spy implements ServerEvents, ServerListener {
    public static final String PEER = "127.0.0.2";

    /**
     * A CopyOnWriteArrayList, so tests can iterate while server threads add.
     */
    public final List<NetPacket> seen = new CopyOnWriteArrayList<>();
    public final AtomicInteger polls = new AtomicInteger();
    public final ServerEvents events;
    public final ServerListener listener;

    /**
     * T must implement both interfaces, so one scene serves as both delegates. Listeners are
     * replaced only here, so packets handled before construction are not recorded.
     */
    public <T extends ServerEvents & ServerListener> Spy(GameBean bean, T scene) {
        events = scene;
        listener = scene;
        bean.joinServer.listener = this;
        bean.strokeServer.listener = this;
    }

    public static void send(int port, NetPacket packet) throws IOException {
        send(PEER, port, packet);
    }

    public static void send(String from, int port, NetPacket packet) throws IOException {
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(from, 0));
            // Fails with an exception if no connection is made within 2000 ms.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            socket.getOutputStream().write(packet.toBytes());
        }
    }

    /**
     * Returns the earliest packet with that code in arrival order, or null.
     */
    public NetPacket find(int code) {
        for (NetPacket packet : seen) {
            if (packet.code == code) {
                return packet;
            }
        }
        return null;
    }

    /**
     * Looks up again after the wait; since seen only grows, it returns the same earliest match the
     * wait found.
     */
    public NetPacket await(int code) throws InterruptedException {
        App.until("packet " + code, () -> find(code) != null);
        NetPacket packet = find(code);
        assertNotNull(packet);
        return packet;
    }

    @Override
    public void onPacket(NetPacket packet, String server) {
        seen.add(packet);
        events.onPacket(packet, server);
    }

    @Override
    public void onPoll() {
        polls.incrementAndGet();
        events.onPoll();
    }

    @Override
    public void onServerError() {
        events.onServerError();
    }

    /**
     * The ServerListener overload, keyed by sender id rather than server name; it records into the
     * same list as the other overload.
     */
    @Override
    public void onPacket(NetPacket packet, int senderId) {
        seen.add(packet);
        listener.onPacket(packet, senderId);
    }

    @Override
    public void onError(int code) {
        listener.onError(code);
    }
}
