/*
 * Chooses how the local HTTP server handles accepted sockets. create() stores the server in a
 * static field and picks a subclass by mode, with any unknown mode falling back to the thread
 * pool. Every subclass and ConnectionTask read that field when building a ServerProcess. The
 * server's accept loop passes each socket to handleSocket and calls stop on shutdown.
 */
package jp.co.welrirel.exapps.cloudshelf.http;

import java.net.Socket;

/**
 * 接続スレッド生成の種類抽象クラス
 */
abstract class ConnectionManager {
    /**
     * Static and shared by all managers, so creating a manager for another server changes the
     * server every existing manager uses.
     */
    static LocalHttpServer server = null;
    private static final boolean DEBUG = true;
    public static final String TAG = "ConnectionManager";

    /**
     * 接続用スレッド生成する。
     * 
     * @param svr HttpServer自身
     * @param type 生成するクラスの種類
     * @return 生成した接続管理クラス
     */
    static ConnectionManager create(LocalHttpServer svr, int type) {
        server = svr;
        ConnectionManager thizClz = null;
        switch (type) {
        case LocalHttpServer.MODE_SINGLE:
            // 接続スレッドを生成しない（単一スレッドで接続を処理する）
            thizClz = new SingleConnectionManager();
            break;
        case LocalHttpServer.MODE_PER_CONNECTION:
            // １つの接続要求に対し、１つの接続用スレッドを生成する
            thizClz = new ThreadPerConnectionManager();
            break;
        case LocalHttpServer.MODE_POOL:
        default:
            // スレッドプール
            thizClz = new ThreadPoolConnectionManager();
            break;
        }
        return thizClz;
    }

    /**
     * スレッド停止
     */
    public abstract void stop();

    /**
     * 引数のソケットを処理するスレッドを起動する。
     */
    public abstract void handleSocket(Socket socket);
}
