/*
 * Keeps a fixed pool of five PoolWorker threads, started in the constructor and fed through the
 * sockets list, which is both queue and lock. handleSocket appends a socket and wakes the workers.
 * stop() closes every queued socket, then fills the queue with one null per worker, so each worker
 * takes a null and exits.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 接続スレッドプールの管理クラス
 */
class ThreadPoolConnectionManager extends ConnectionManager {
    /**
     * Also the number of null stop markers stop() queues, one per worker.
     */
    static final int POOL_SIZE = 5;
    // 処理待ちソケットのキュー
    volatile List sockets = new ArrayList();

    ThreadPoolConnectionManager() {
        Thread t = null;
        for (int i = 0; i < POOL_SIZE; i++) {
            t = startWorker();
            LogUtil.trace(TAG,
                    String.format("Start of thread pool. [%d] id=%d", i, t.getId()));
        }
    }

    /**
     * Runs on the calling worker thread and uses the static server shared by all managers.
     */
    final void processSocket(Socket socket) {
        new ServerProcess(server, socket).run();
    }

    private Thread startWorker() {
        Thread t = new Thread(new PoolWorker(this));
        t.start();
        return t;
    }

    @Override
    public void stop() {
        // 保持しているソケットを切断し、ワーカースレッドを動作終了させる。
        synchronized (sockets) {
            Iterator it = sockets.iterator();
            Socket s = null;
            while (it.hasNext()) {
                try {
                    s = (Socket) it.next();
                    if (s != null && !s.isClosed()) {
                        s.close();
                    }
                } catch (IOException e) {
                    // IGNORE
                }

            }
            // ワーカースレッドがnullを検出し、
            // 各スレッドが終了する。
            sockets.clear();
            for (int i = 0; i < POOL_SIZE; i++) {
                sockets.add(null);
            }
            // notifyAll rather than notify, so every waiting worker wakes and can take its null
            // marker.
            sockets.notifyAll();
        }
    }

    @Override
    public void handleSocket(Socket socket) {
        synchronized (sockets) {
            sockets.add(socket);
            // Wakes all idle workers; one takes the socket and the others go back to waiting.
            sockets.notifyAll();
        }
    }

}
