package app.net;

public class ServerPoller implements Runnable {
    public final TcpServer server;

    public ServerPoller(TcpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // One step a frame: the scene's step bakes strokes and sends what is pending.
        while (server.polling) {
            server.listener.onStopped();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
