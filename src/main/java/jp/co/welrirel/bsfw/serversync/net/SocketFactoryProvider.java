/*
 * Plain-http socket factory for Apache HttpClient: one shared instance creates SCSocket objects
 * and hands the connecting to the standard plain factory.
 */
package jp.co.welrirel.bsfw.serversync.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

/**
 * http用のソケットファクトリ（{@link SCSocket}を生成し、接続は標準のファクトリに任せる）
 */
public class SocketFactoryProvider implements SocketFactory {

    private static final SocketFactoryProvider INSTANCE = new SocketFactoryProvider();

    public static SocketFactory getSocketFactory() {
        return INSTANCE;
    }

    @Override
    public Socket createSocket() {
        return new SCSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        // A null socket is replaced by a new SCSocket here, rather than leaving the plain factory
        // to create its own.
        return PlainSocketFactory.getSocketFactory().connectSocket(sock == null ? createSocket() : sock, host, port,
                localAddress, localPort, params);
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Reports every socket as not secure, since this factory serves plain http only.
        return false;
    }
}
