// Stand-in for the device portal host (ActivationServer.HOST_NAME), the ad server and the usage-log server: a loopback HTTPS and HTTP server answering from the files and accounts that a run stores in it.
package jp.co.welrirel.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small HTTPS server on 127.0.0.1 that answers the endpoints the sync code calls; the same
 * handler also listens on a plain-HTTP port ({@link #httpBaseUrl}) for the ad and usage-log servers.
 * <ul>
 * <li>activation ({@code /device/slogin}, {@code /device/vid/sissue}), trusted time
 * ({@code /device/stime}) and per-book licence tickets ({@code /ticket/...}) always refuse;</li>
 * <li>session login ({@code /device/login}, {@code /cshelf/login}) signs in an account that the run
 * stored with {@link #addAccount};</li>
 * <li>cloud shelf backup ({@code /cshelf/mkbackup}) keeps, per signed-in user, the rows uploaded for
 * each book, and restore ({@code /cshelf/mkrestoreall}) answers the kept rows of the asked books;
 * without a session cookie both answer 401;</li>
 * <li>every other path answers from the files stored with {@link #put}, honouring
 * {@code Range: bytes=N-}; {@code /ack/...} paths, and POSTs to a path with no stored file, are
 * acknowledged with an empty 200.</li>
 * </ul>
 * It records every request with its body. Its certificate is made for 127.0.0.1 at start and becomes the JVM's
 * trust store, so the code's default-trust HTTPS client accepts only this server.
 */
public final class LoopbackServer {

    /** System property that ActivationServer reads for the server host. */
    public static final String HOST_PROPERTY = "jp.co.welrirel.bsfw.server.host";

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public Map<String, String> form() {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static final class Stored {
        final String contentType;
        final byte[] body;

        Stored(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern SESSION = Pattern.compile("session=(\\w+)");

    private final Map<String, Stored> files = new ConcurrentHashMap<String, Stored>();
    private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Per user: the backed-up rows of each book ({contents, db_tbl_contents, db_all_bookmark_info}). */
    private final Map<String, Map<String, JSONObject>> shelves = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** Per user: the backed-up tag master rows by tag_id. */
    private final Map<String, Map<String, Object>> shelfTags = new ConcurrentHashMap<String, Map<String, Object>>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private HttpServer plain;

    /** Key material made once per JVM, so that every server of a run shares one certificate. */
    private static SSLContext serverContext;

    /** Starts on a free port and makes this server the trusted HTTPS host of the JVM. */
    public synchronized LoopbackServer start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(trustOwnCertificate()));
        server.createContext("/", this::handle);
        server.start();
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", this::handle);
        plain.start();
        return this;
    }

    private static synchronized SSLContext trustOwnCertificate() throws Exception {
        if (serverContext != null) {
            return serverContext;
        }
        char[] pass = "stubpass".toCharArray();
        File keyStoreFile = createKeyStore(pass);
        keyStoreFile.deleteOnExit();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStoreFile);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        // The client side: the JVM trust store becomes the stand-in's own certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        serverContext = context;
        return context;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            plain.stop(0);
            plain = null;
        }
    }

    /** host:port of this server. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** https URL of a path on this server. */
    public String url(String path) {
        return "https://" + hostAndPort() + path;
    }

    /** http://127.0.0.1:port of the plain-HTTP port. */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + plain.getAddress().getPort();
    }

    /** Points the app's server host setting at this server. */
    public LoopbackServer useAsServerHost() {
        System.setProperty(HOST_PROPERTY, hostAndPort());
        return this;
    }

    /** Stores a file to answer for a path (the query string is ignored). */
    public LoopbackServer put(String path, String contentType, byte[] body) {
        files.put(path, new Stored(contentType, body));
        return this;
    }

    public LoopbackServer put(String path, String contentType, String body) {
        return put(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores an account that session login accepts. */
    public LoopbackServer addAccount(String userId, String password, String tid) {
        accounts.put(userId, new String[] {password, tid});
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The recorded requests for one path. */
    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            Request req = new Request(ex.getRequestMethod(), path, query, headers, readAll(ex.getRequestBody()));
            requests.add(req);

            if (path.equals("/device/slogin") || path.equals("/device/vid/sissue") || path.equals("/device/stime")) {
                // activation and trusted time need the device key: refused
                send(ex, 403, "text/plain", "40305\r\n");
            } else if (path.equals("/cshelf/mkbackup") || path.equals("/cshelf/mkrestoreall")) {
                cloudShelf(ex, req);
            } else if (path.equals("/device/login") || path.equals("/cshelf/login")) {
                login(ex, req.form());
            } else if (path.startsWith("/ticket/")) {
                // per-book licence: refused (download limit)
                send(ex, 412, "text/plain", "");
            } else if (path.startsWith("/ack/")) {
                send(ex, 200, "text/plain", "");
            } else {
                Stored stored = files.get(path);
                if (stored == null) {
                    send(ex, "POST".equals(req.method) ? 200 : 404, "text/plain", "");
                } else {
                    sendStored(ex, stored, headers.get("range"));
                }
            }
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String[] account = accounts.get(String.valueOf(form.get("userid")));
        if (account != null && account[0].equals(form.get("password")) && account[1].equals(form.get("tid"))) {
            byte[] token = new byte[16];
            random.nextBytes(token);
            StringBuilder sb = new StringBuilder();
            for (byte b : token) {
                sb.append(String.format("%02x", b & 0xff));
            }
            sessions.put(sb.toString(), form.get("userid"));
            ex.getResponseHeaders().add("Set-Cookie", "session=" + sb + "; Path=/");
            send(ex, 200, "text/plain", "");
        } else {
            send(ex, 403, "text/plain", "40301\r\n");
        }
    }

    private static final String[] BOOK_ROWS = {"contents", "db_tbl_contents", "db_all_bookmark_info"};

    /** Backup keeps what the signed-in user uploads, book by book; restore answers it for the asked books. */
    private void cloudShelf(HttpExchange ex, Request req) throws IOException {
        Matcher session = SESSION.matcher(String.valueOf(req.headers.get("cookie")));
        String user = session.find() ? sessions.get(session.group(1)) : null;
        if (user == null) {
            send(ex, 401, "text/plain", "");
            return;
        }
        shelves.putIfAbsent(user, new ConcurrentHashMap<String, JSONObject>());
        shelfTags.putIfAbsent(user, new ConcurrentHashMap<String, Object>());
        Map<String, JSONObject> books = shelves.get(user);
        Map<String, Object> tags = shelfTags.get(user);
        try {
            JSONObject in = new JSONObject(new String(req.body, StandardCharsets.UTF_8));
            JSONObject out = new JSONObject().put("version", 1).put("id", in.get("id"));
            if (req.path.equals("/cshelf/mkbackup")) {
                JSONArray contents = in.getJSONArray("contents");
                for (int i = 0; i < contents.length(); i++) {
                    String cid = contents.getJSONObject(i).getString("contents_id");
                    JSONObject book = new JSONObject();
                    for (String table : BOOK_ROWS) {
                        JSONArray rows = new JSONArray();
                        for (int j = 0; j < in.getJSONArray(table).length(); j++) {
                            if (cid.equals(in.getJSONArray(table).getJSONObject(j).optString("contents_id"))) {
                                rows.put(in.getJSONArray(table).get(j));
                            }
                        }
                        book.put(table, rows);
                    }
                    books.put(cid, book);
                }
                JSONArray tagRows = in.getJSONArray("db_mst_tag");
                for (int i = 0; i < tagRows.length(); i++) {
                    tags.put(tagRows.getJSONObject(i).getString("tag_id"), tagRows.get(i));
                }
                // every uploaded book is kept, so none is reported invalid
                out.put("invalid", new JSONArray());
            } else {
                JSONArray asked = in.getJSONArray("contents_id");
                for (String table : BOOK_ROWS) {
                    JSONArray rows = new JSONArray();
                    for (int i = 0; i < asked.length(); i++) {
                        JSONObject book = books.get(asked.getString(i));
                        for (int j = 0; book != null && j < book.getJSONArray(table).length(); j++) {
                            rows.put(book.getJSONArray(table).get(j));
                        }
                    }
                    out.put(table, rows);
                }
                out.put("db_mst_tag", new JSONArray(tags.values()));
            }
            send(ex, 200, "application/octet-stream", out.toString());
        } catch (JSONException e) {
            send(ex, 400, "text/plain", "");
        }
    }

    private void sendStored(HttpExchange ex, Stored stored, String range) throws IOException {
        ex.getResponseHeaders().add("Content-Type", stored.contentType);
        int total = stored.body.length;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? total - 1 : Math.min(Integer.parseInt(m.group(2)), total - 1);
            if (from >= total || from > to) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + total);
            ex.sendResponseHeaders(206, to - from + 1);
            OutputStream out = ex.getResponseBody();
            out.write(stored.body, from, to - from + 1);
            out.close();
        } else {
            ex.sendResponseHeaders(200, total == 0 ? -1 : total);
            OutputStream out = ex.getResponseBody();
            out.write(stored.body);
            out.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) {
                    form.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    /** A key pair and certificate for 127.0.0.1, made with the JDK's keytool. */
    private static File createKeyStore(char[] pass) throws Exception {
        File file = File.createTempFile("loopback-server", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", new String(pass),
                "-keypass", new String(pass)).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        return file;
    }
}
