/*
 * Worker loop for ThreadPoolConnectionManager. It waits on the shared sockets list, takes the
 * oldest entry and serves it through processSocket. A null entry queued by stop() ends the thread,
 * while an exception from a request is printed and the loop goes on.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.net.Socket;

import jp.co.welrirel.util.log.LogUtil;

/** スレッドプールでリクエストされたソケットの処理に使用するワーカースレッド */
class PoolWorker implements Runnable {
	final ThreadPoolConnectionManager pool;
	PoolWorker(ThreadPoolConnectionManager mgr) {
		this.pool = mgr;
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket s = null;
				synchronized (pool.sockets) {
					// A while loop, not an if, because after notifyAll another worker may already
					// have taken the socket.
					while (pool.sockets.size() == 0) {
						pool.sockets.wait();
					}
					s = (Socket) pool.sockets.remove(0);
				}
				// nullは停止要求
				if (s == null) {
					break;
				} else {
					pool.processSocket(s);
				}
			} catch (Exception ex) {
				// IGNORE
				ex.printStackTrace();
			}
		}
		LogUtil.trace(ConnectionManager.TAG, "End of thread pool. id=" + Thread.currentThread().getId());
	}
}
