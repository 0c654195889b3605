/*
 * Serves one packaged file over HTTP on a loopback port. open() must run before getUrl() and
 * run(), since both use serverSocket. run() accepts connections one at a time on its own thread,
 * and serve() answers each one before the socket is closed. stop() sets the volatile flag and
 * closes the server socket, so a blocked accept throws and the loop exits. Progress goes into the
 * shared DownloadState.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;

/**
 * 書籍パッケージ内のメディアファイルを MediaPlayer へ HTTP で渡すローカルプロキシ。
 * 127.0.0.1 の空きポートで待ち受け、GET(Range 指定可)に BvaSession.readChunk で読んだデータを返します。
 */
public class LocalProxyServer implements Runnable {
    private static final String XMDF_SCHEME = "xmdf://";
    /**
     * Upper bound on each readChunk request, which is 65536 bytes.
     */
    private static final int CHUNK_SIZE = 64 * 1024;

    private final BvaSession session;
    private final String path;
    private final boolean streaming;
    private final DownloadState downloadState;
    private final boolean cacheable;
    private ServerSocket serverSocket;
    /**
     * Declared volatile so a stop() called from another thread is seen by the run and serve loops.
     */
    private volatile boolean stopped = false;
    private int duration;

    /**
     * @param session 読み出し元
     * @param url "xmdf://" + パッケージ内のファイル名
     * @param streaming ストリーミング再生か
     * @param downloadState 状態の通知先
     * @param cacheable キャッシュ可能か
     */
    public LocalProxyServer(BvaSession session, String url, boolean streaming,
            DownloadState downloadState, boolean cacheable) {
        this.session = session;
        this.path = url.startsWith(XMDF_SCHEME) ? url.substring(XMDF_SCHEME.length()) : url;
        this.streaming = streaming;
        this.downloadState = downloadState;
        this.cacheable = cacheable;
    }

    /** 127.0.0.1 の空きポートで待ち受けを始めます。 */
    public void open() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    }

    public String getUrl() {
        // Needs open() first: serverSocket is null before that, and getLocalPort would throw.
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void stop() {
        // The flag is set before closing, so when accept throws, the loop sees stopped and ends.
        stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            Socket socket = null;
            try {
                // accept blocks here. Each connection is served fully before the next one is
                // accepted.
                socket = serverSocket.accept();
                serve(socket);
            } catch (IOException e) {
                // the player closed the connection, or stop() closed the server
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        // ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        long start = 0;
        long end = -1;
        boolean ranged = false;
        String line;
        // Headers are read up to the blank line or the end of the stream. Only a Range header is
        // used.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            String lower = line.toLowerCase(Locale.US);
            // "bytes=200-499" gives start 200 and end 499. "bytes=200-" leaves end at -1, which
            // means to the end of the file.
            if (lower.startsWith("range:") && lower.contains("bytes=")) {
                String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                int dash = spec.indexOf('-');
                // A suffix form like "bytes=-500" has its dash at 0, so it is ignored and the
                // whole file is sent with 200.
                if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String tail = spec.substring(dash + 1).trim();
                    if (tail.length() > 0) {
                        end = Long.parseLong(tail);
                    }
                    ranged = true;
                }
            }
        }
        OutputStream out = socket.getOutputStream();
        int total = session.getLength(path);
        // Math.max lets an empty file through at start 0. end then becomes -1, and a zero-length
        // 200 response is sent.
        if (!requestLine.startsWith("GET ") || total < 0 || start >= Math.max(total, 1)) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
            return;
        }
        // With total 1000, "bytes=200-5000" is clamped to end 999, giving length 800 and
        // "Content-Range: bytes 200-999/1000".
        if (end < 0 || end >= total) {
            end = total - 1;
        }
        long length = end - start + 1;
        StringBuilder header = new StringBuilder();
        header.append(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        // The content type is fixed at video/mp4 whatever the file is.
        header.append("Content-Type: video/mp4\r\n");
        header.append("Accept-Ranges: bytes\r\n");
        header.append("Content-Length: ").append(length).append("\r\n");
        if (ranged) {
            header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(total).append("\r\n");
        }
        header.append("Connection: close\r\n\r\n");
        out.write(header.toString().getBytes("ISO-8859-1"));
        if (downloadState != null) {
            // State 2 is set once the headers are written, before any body bytes.
            downloadState.setState(2);
        }
        long pos = start;
        while (pos <= end && !stopped) {
            // The last chunk is trimmed: pos 131072 with end 150000 requests 18929 bytes.
            int size = (int) Math.min(CHUNK_SIZE, end - pos + 1);
            DataBuffer chunk = session.readChunk(path, (int) pos, size);
            // A null or empty chunk ends the body early. The response is then shorter than
            // Content-Length, and the state stays 2.
            if (chunk == null || chunk.getLength() <= 0) {
                break;
            }
            out.write(chunk.getData(), 0, chunk.getLength());
            // Advances by the bytes actually returned, which can be fewer than requested.
            pos += chunk.getLength();
        }
        out.flush();
        // pos passes end only when the whole range was written. A stop or a short read leaves the
        // state at 2.
        if (downloadState != null && pos > end) {
            downloadState.setState(3);
        }
    }
}
