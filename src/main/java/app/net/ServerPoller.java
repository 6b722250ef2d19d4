package app.net;

public class ServerPoller implements Runnable {
    public final TcpServer server;

    public ServerPoller(TcpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        while (server.polling) {
            server.listener.onStopped();
        }
    }
}
