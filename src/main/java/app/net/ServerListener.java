/*
 * Callbacks by which the server reports received packets and errors.
 */
package app.net;

public interface ServerListener
{
    void onPacket(NetPacket p, int senderId);

    void onError(int code);
}
