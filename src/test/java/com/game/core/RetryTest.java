package com.game.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ClientAddress;
import app.net.NetPacket;
import app.net.PendingSender;
import app.net.TcpServer2;
import app.util.MessageFactory;

import java.io.BufferedInputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {

    /** A packet for a peer that is not listening yet stays queued and goes out once it listens. */
    @Test
    public void aQueuedPacketIsRetriedUntilThePeerListens() throws Exception {
        TcpServer2 sender = new TcpServer2();
        ClientAddress host = new ClientAddress();
        host.host = "127.0.0.1";
        host.id = 1;
        sender.peers.put(1, host);
        sender.worker = new PendingSender(sender);
        new Thread(sender.worker).start();
        try {
            NetPacket join = MessageFactory.create(1);
            join.senderId = 1;
            sender.dispatch(join);
            Thread.sleep(500);
            // Half a second lets the worker try and fail; one entry left shows a failed send keeps
            // the packet queued.
            assertEquals("still queued", 1, sender.outbox.size());

            // accept() blocks with no timeout until the worker connects, so a worker that never
            // retries hangs here.
            try (ServerSocket listener = new ServerSocket(9917); Socket socket = listener.accept()) {
                NetPacket received = sender.readPacket(new BufferedInputStream(socket.getInputStream()));
                assertEquals(1, received.code);
            }
            Thread.sleep(500);
            assertEquals("sent and dropped", 0, sender.outbox.size());
        } finally {
            // Clears the worker's running flag even when an assertion fails.
            sender.worker.running = false;
        }
    }
}
