/*
 * Callbacks a TcpServer makes: each packet with its host, poll ticks, and startup failure.
 */
package app.net;

public interface ServerEvents {
    void onPacket(NetPacket packet, String server);

    void onPoll();

    void onServerError();
}
