/*
 * Delivers queued requests over TCP on its own thread. Every 200 ms, run() takes the lock and
 * makes one pass over the pending map it shares with TcpServer2.outbox. Each request gets its
 * senderId from its address and is written on a fresh connection to the address's host on port
 * 9917; it is marked 2 on success or 1 on failure. A second loop then removes delivered requests
 * and resets failed ones to 0 for the next pass.
 */
package app.net;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class PendingSender implements Runnable {
    public TcpServer2 owner;
    public SparseArray<Request> pending;
    public ReentrantLock lock;
    public Vector<Integer> doneIds;
    public boolean running = false;

    public PendingSender(TcpServer2 owner) {
        this.owner = owner;
        this.pending = owner.outbox;
        this.lock = new ReentrantLock();
        this.doneIds = new Vector<>();
    }

    public void sendPending() {
        doneIds.clear();
        for (int i = 0; i < pending.size(); i++) {

            Request request = pending.valueAt(i);
            NetPacket packet = request.packet;
            ClientAddress address = request.address;

            //修正senderId
            packet.senderId = address.id;

            String server = address.host;

            Socket socket1=null;
            BufferedInputStream in = null;
            DataOutputStream out = null;
            try {
                socket1 = new Socket();
                socket1.bind(null);
                // The connection binds to any local port and uses a 200 ms connect timeout, so an
                // unreachable host does not hold up the pass beyond that wait for connecting.
                socket1.connect(new InetSocketAddress(server, 9917), 200);

                in = new BufferedInputStream(socket1.getInputStream());
                out = new DataOutputStream(socket1.getOutputStream());
                out.write(packet.toBytes());
                out.flush();

                // sent
                request.state = 2;
            } catch (ConnectException e) {
                // failed, retried on a later pass
                request.state = 1;
            } catch (IOException e) {
                request.state = 1;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (socket1 != null) {
                        socket1.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Ids are collected and handled after the loop because removing from the SparseArray
            // inside it would shift the indices that valueAt walks.
            doneIds.add(request.address.id);
        }

        for (int i = 0; i < doneIds.size(); i++) {
            //移除請求
            int doneId = doneIds.get(i);
            // Entries are looked up by address id, so an entry stored under another key is neither
            // removed nor reset.
            Request request = pending.get(doneId);
            if (request != null) {
                if (request.state == 2) {
                    pending.remove(doneId);
                } else if (request.state == 1) {
                    request.state = 0;
                }
            }
        }
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            //進入安全區
            lock.lock();
            try {

                sendPending();
            } finally {
                //離開安全區
                lock.unlock();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
