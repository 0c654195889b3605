/*
 * Runnable started on its own thread by ThreadPerConnectionManager. It serves one socket with a
 * ServerProcess built from the static server field, not from the manager it holds.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.net.Socket;

/**
 * 指定のソケットに対して処理を行うタスク。 ThreadPerConnectionManagerによって生成・実行される。
 */
class ConnectionTask implements Runnable {
    final ThreadPerConnectionManager manager;
    final Socket socket;

    ConnectionTask(ThreadPerConnectionManager manager, Socket socket) {
        this.manager = manager;
        this.socket = socket;
    }

    @Override
    public void run() {
        new ServerProcess(ConnectionManager.server, socket).run();
    }
}
