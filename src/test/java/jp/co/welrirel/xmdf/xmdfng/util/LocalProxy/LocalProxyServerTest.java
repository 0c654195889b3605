/*
 * Builds a zip holding one 200000-byte entry, opens it with BvaSession and serves that entry over
 * HTTP from a LocalProxyServer on the loopback address, running on its own thread. The test then
 * makes three requests. The whole entry comes back with status 200, a ten-byte range comes back
 * with 206 and a Content-Range header, and a range starting past the end gets 404.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 14: a movie inside a book package is served to the player by the loopback proxy, whole or
 * by byte range, read through BvaSession.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyServerTest {

    /**
     * Reads the response body until read reports no more bytes, then closes the stream.
     */
    private static byte[] read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void theMovieIsServedWholeAndByRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] movie = new byte[200000];
        for (int i = 0; i < movie.length; i++) {
            // Each byte is its index times 7, cut to a byte; because 7 is odd, two offsets give
            // the same byte only when they differ by a multiple of 256.
            movie[i] = (byte) (i * 7);
        }
        File pkg = new File(app.getFilesDir(), "movie.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
        zip.putNextEntry(new ZipEntry("clip.mp4"));
        zip.write(movie);
        zip.closeEntry();
        zip.close();
        BvaSession session = new BvaSession(app.getContentResolver());
        assertEquals(0, session.open(pkg.getPath(), 1));

        DownloadState state = new DownloadState();
        LocalProxyServer proxy = new LocalProxyServer(session, "xmdf://clip.mp4", true, state, true);
        proxy.open();
        // After open the URL already names the loopback address and port, so getUrl is usable
        // before the thread starts.
        assertTrue(proxy.getUrl(), proxy.getUrl().startsWith("http://127.0.0.1:"));
        new Thread(proxy).start();
        try {
            HttpURLConnection whole = (HttpURLConnection) new URL(proxy.getUrl()).openConnection();
            assertEquals(200, whole.getResponseCode());
            byte[] all = read(whole);
            assertEquals(movie.length, all.length);
            assertEquals(movie[123456], all[123456]);

            HttpURLConnection part = (HttpURLConnection) new URL(proxy.getUrl()).openConnection();
            // The range is inclusive: 100000 to 100009 is ten bytes, so ten[5] is movie[100005],
            // and the total after the slash is the entry's full 200000.
            part.setRequestProperty("Range", "bytes=100000-100009");
            assertEquals(206, part.getResponseCode());
            assertEquals("bytes 100000-100009/200000", part.getHeaderField("Content-Range"));
            byte[] ten = read(part);
            assertEquals(10, ten.length);
            assertEquals(movie[100005], ten[5]);

            // a range that starts past the end is refused
            HttpURLConnection beyond = (HttpURLConnection) new URL(proxy.getUrl()).openConnection();
            beyond.setRequestProperty("Range", "bytes=300000-");
            assertEquals(404, beyond.getResponseCode());
        } finally {
            // stop runs in finally, so the server thread is ended even when an assertion fails.
            proxy.stop();
        }
    }
}
