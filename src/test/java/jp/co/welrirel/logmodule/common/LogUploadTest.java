/*
 * Exercises the upload of stored usage-log rows to a log server running on a LoopbackServer. setUp
 * starts the server and inserts one effect row under id "0002", and tearDown stops the server. The
 * server address reaches the uploader only through the file written by writeServerFile, so a test
 * that skips that file has no log server. The tests check that a sync through DeliveryServiceImpl
 * posts the row to "/log/effect/db" and then deletes it, and that a missing or unreachable server
 * makes upload return false and leaves the row in place.
 */
package jp.co.welrirel.logmodule.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.welrirel.bsfw.serversync.DeliveryServiceImpl;
import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 5: usage logs uploaded during server sync. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private Context context;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        context = RuntimeEnvironment.getApplication();
        server = new LoopbackServer().start();
        ContentValues values = new ContentValues();
        values.put(LogConstants.LOG_ID_KEY, "0002");
        values.put(LogConstants.PARAM_01, "ad-3");
        context.getContentResolver().insert(LogConstants.EFFECT_URI, values);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the URL as UTF-8, with no trailing newline, into SERVER_FILE_NAME under the logmodule
     * directory. The result of mkdirs is ignored, so a directory that already exists does not stop
     * the write.
     */
    private void writeServerFile(String url) throws Exception {
        // the setting /sdcard/logmodule/server.txt, on the external storage root
        File dir = new File(Environment.getExternalStorageDirectory(), "logmodule");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, LogConstants.SERVER_FILE_NAME));
        out.write(url.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Counts only the rows that do not match WHERE_BLANK, so blank rows left in the table are not
     * part of the result.
     */
    private int effectRows() {
        Cursor cursor = context.getContentResolver().query(LogConstants.EFFECT_DB_URI, null,
                "NOT " + LogDbSchema.WHERE_BLANK, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void syncUploadsTheRowsAndClearsThem() throws Exception {
        // The base URL ends in "/log", and the post is looked up below under "/log/effect/db", the
        // path the uploader builds from that base.
        writeServerFile(server.httpBaseUrl() + "/log");
        assertEquals(1, effectRows());

        new DeliveryServiceImpl(context, null).startLogUpload();

        List<LoopbackServer.Request> posts = server.requests("/log/effect/db");
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method);
        String line = new String(posts.get(0).body, "UTF-8");
        // The posted line begins with "1," followed by the log id inserted in setUp; only this
        // prefix is checked.
        assertTrue(line, line.startsWith("1,0002,"));
        assertEquals(0, effectRows());
    }

    @Test
    public void withoutALogServerNothingIsSent() {
        // No server file was written in this test, so upload has no target: it returns false and
        // no request reaches the loopback server.
        assertFalse(LogUploader.getInstance(context).upload(new SyncHttpConnection(context)));
        assertEquals(1, effectRows());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aFailedPostKeepsTheRows() throws Exception {
        // a log server that is no longer listening
        LoopbackServer gone = new LoopbackServer().start();
        // Starting and then stopping a server yields a URL with nothing listening behind it, so
        // the POST cannot connect.
        writeServerFile(gone.httpBaseUrl() + "/log");
        gone.stop();
        assertFalse(LogUploader.getInstance(context).upload(new SyncHttpConnection(context)));
        assertEquals(1, effectRows());
    }
}
