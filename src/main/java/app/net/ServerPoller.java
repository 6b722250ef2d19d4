/*
 * Calls the listener's onPoll about every 16 ms on its own thread until TcpServer.stop() clears
 * the volatile polling flag; an exception thrown by onPoll ends the thread.
 */
package app.net;

public class ServerPoller implements Runnable {
    public final TcpServer server;

    public ServerPoller(TcpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // One poll a frame: the board's onPoll bakes strokes and sends what is pending.
        while (server.polling) {
            server.listener.onPoll();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
