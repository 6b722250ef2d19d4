/*
 * Bundles one outgoing packet with the peer it goes to and a delivery state, which starts at 0.
 */
package app.net;

/**
 * A packet queued for one peer. state: 0 queued, 1 failed and retried, 2 sent and dropped.
 */
public class Request {
    public ClientAddress address;
    public NetPacket packet;
    public int state;

    public Request(ClientAddress address, NetPacket packet) {
        this.address = address;
        this.packet = packet;
    }
}
