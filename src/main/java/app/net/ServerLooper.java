/*
 * Gives a MulticastServer a Looper thread: it installs the server's Handler here, queues message 1
 * once, then loops until stop() quits it.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

public class ServerLooper implements Runnable {
    public final MulticastServer owner;
    public final Handler.Callback callback;

    public ServerLooper(MulticastServer c, Handler.Callback callback) {
        this.owner = c;
        this.callback = callback;
    }

    @Override
    public void run() {
        Looper.prepare();
        owner.handler = new Handler(Looper.myLooper(), callback);
        owner.handler.sendEmptyMessage(1);
        Looper.loop();
    }
}
