/*
 * Starts a new unpooled thread per accepted socket. stop() does nothing, so requests already
 * running continue after shutdown.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.net.Socket;

/**
 * 接続の都度スレッドを生成するクラス
 */
class ThreadPerConnectionManager extends ConnectionManager {

    @Override
    public void stop() {
    }

    @Override
    public void handleSocket(Socket socket) {
        // 処理スレッドを生成する
        new Thread(new ConnectionTask(this, socket)).start();
    }
}
