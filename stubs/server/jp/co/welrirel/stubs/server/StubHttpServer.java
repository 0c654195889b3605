// Stands in for the ad server (code lists, ad metadata, creatives) and the usage-log server on 127.0.0.1.
package jp.co.welrirel.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP server on 127.0.0.1. GET answers the file stored for the path (404 when none);
 * POST stores the body it receives under the path. Every request is recorded.
 */
public final class StubHttpServer implements HttpHandler {

    /** A stored file: body and Content-Type. */
    public static final class Stored {
        public final String contentType;
        public final byte[] body;

        Stored(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Stored> files = new HashMap<String, Stored>();
    private final Map<String, List<byte[]>> posted = new HashMap<String, List<byte[]>>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubHttpServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StubHttpServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubHttpServer stub = new StubHttpServer(http);
        http.createContext("/", stub);
        http.start();
        return stub;
    }

    /** @return http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores the file that GET of path answers. */
    public synchronized void put(String path, String contentType, byte[] body) {
        files.put(path, new Stored(contentType, body));
    }

    /** @return the bodies posted to path, in order */
    public synchronized List<byte[]> posted(String path) {
        List<byte[]> list = posted.get(path);
        return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
    }

    /** @return "METHOD path?query" of every request, in order */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        byte[] body = readAll(exchange.getRequestBody());
        int status;
        byte[] answer = new byte[0];
        synchronized (this) {
            if ("POST".equals(exchange.getRequestMethod())) {
                List<byte[]> list = posted.get(path);
                if (list == null) {
                    list = new ArrayList<byte[]>();
                    posted.put(path, list);
                }
                list.add(body);
                status = 200;
            } else {
                Stored stored = files.get(path);
                if (stored == null) {
                    status = 404;
                } else {
                    status = 200;
                    answer = stored.body;
                    exchange.getResponseHeaders().add("Content-Type", stored.contentType);
                }
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
