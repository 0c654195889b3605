package jp.co.welrirel.bsfw.serversync.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 5: a delivered book is downloaded, checked against its MD5, described in the shelf and acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBookTest {
    private Application app;
    private LoopbackServer server;
    private final byte[] book = "a book body".getBytes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        new File(ExternalStorage.getStorageDirectory(), "SND/0001").mkdirs();
        server = new LoopbackServer().start().useAsServerHost();
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(),
                DeviceIdHelper.getDeviceId(app), new byte[96], new byte[96], "0123456789abcdef".getBytes()));
        server.addAccount("user0001", "password01", "0123456789abcdef");
        server.put("/files/book0001.zbf", "application/x-sharp-xmdf", book);
        server.put("/covers/book0001.png", "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        server.put("/bookinfo/book0001.xml", "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bookInfo><contentID>book0001</contentID>"
                + "<bookCode>1</bookCode><title>A book</title><titleKana>A BOOK</titleKana>"
                + "<shortDesc>A short description</shortDesc>"
                + "<authors><author><id>a01</id><name>An Author</name><nameKana>AN AUTHOR</nameKana>"
                + "<role>1</role><gender>0</gender></author></authors>"
                + "<publisher><id>p01</id><name>A Publisher</name><nameKana>A PUBLISHER</nameKana></publisher>"
                + "<series><id>s01</id><name>A Series</name><nameKana>A SERIES</nameKana><volume>1</volume></series>"
                + "<product><id>pr01</id><startDate>2026-12-01T00:00:00+0000</startDate></product>"
                + "<content><id>c01</id><mimeType>application/x-sharp-xmdf</mimeType></content>"
                + "<userData><purchased>2026-12-10T00:00:00+0000</purchased></userData>"
                + "</bookInfo>\n");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    private void deliver(String checksum) throws Exception {
        server.put("/api/subscription", "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list>"
                + "<subscription subscription_id=\"sub0001\">"
                + "<content content_id=\"book0001\" content_category=\"book\""
                + " content_url=\"" + server.url("/files/book0001.zbf") + "\""
                + " bookinfo_url=\"" + server.url("/bookinfo/book0001.xml") + "\""
                + " thumbnail_url=\"" + server.url("/covers/book0001.png") + "\""
                + " ticket_url=\"\" checksum=\"" + checksum + "\""
                + " ack_url=\"" + server.url("/ack/book0001") + "\" network=\"any\" control=\"entity\" alt=\"A book\"/>"
                + "</subscription></dl_list>\n");
        TimerServiceStarter.startServiceWithUrl(app, TimerServiceStarter.TYPE_JS, server.url("/api/subscription"));
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SCService.class, start).create().startCommand(0, 1);
    }

    private void waitForRequest(String path, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (server.requests(path).isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(200);
        }
    }

    @Test
    public void deliveredBookIsStoredDescribedAndAcknowledged() throws Exception {
        deliver(DeliveryTest.md5(book));
        waitForRequest("/ack/book0001", 30000);

        assertEquals(1, server.requests("/ack/book0001").size());
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"),
                null, "contents_id='book0001'", null, null);
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        String fileName = c.getString(c.getColumnIndex("contents_filename"));
        c.close();
        File stored = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/" + fileName);
        assertArrayEquals(book, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void aBookThatFailsItsChecksumIsNotAcknowledged() throws Exception {
        deliver("00000000000000000000000000000000");
        waitForRequest("/files/book0001.zbf", 20000);
        Thread.sleep(3000);

        assertEquals(0, server.requests("/ack/book0001").size());
        assertEquals(0, server.requests("/bookinfo/book0001.xml").size());
    }
}
