package jp.co.welrirel.bsfw.serversync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import java.security.MessageDigest;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: a delivery started by the tools/store timer reads the book list and queues its books. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = new LoopbackServer().start().useAsServerHost();
        // an activated device (user, password, TID) whose account the server holds
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));
        assertEquals(0, new SecureStorage().encryptData(app.getFilesDir().getAbsolutePath(),
                DeviceIdHelper.getDeviceId(app), new byte[96], new byte[96], "0123456789abcdef".getBytes()));
        server.addAccount("user0001", "password01", "0123456789abcdef");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void deliveryStoresTheListedBookAsADownload() throws Exception {
        byte[] book = "a book body".getBytes();
        server.put("/files/book0001.zbf", "application/x-sharp-xmdf", book);
        server.put("/api/subscription", "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dl_list>\n"
                + "<subscription subscription_id=\"sub0001\">"
                + "<content content_id=\"book0001\" content_category=\"book\""
                + " content_url=\"" + server.url("/files/book0001.zbf") + "\""
                + " bookinfo_url=\"" + server.url("/bookinfo/book0001.xml") + "\""
                + " thumbnail_url=\"" + server.url("/covers/book0001.png") + "\""
                + " ticket_url=\"\" checksum=\"" + md5(book) + "\""
                + " ack_url=\"" + server.url("/ack/book0001") + "\" network=\"any\" control=\"entity\" alt=\"A book\"/>"
                + "</subscription>\n</dl_list>\n");

        TimerServiceStarter.startServiceWithUrl(app, TimerServiceStarter.TYPE_JS, server.url("/api/subscription"));
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        Robolectric.buildService(SCService.class, start).create().startCommand(0, 1);

        // the delivery runs on the service's own thread
        Uri downloads = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String contentsId = null;
        long until = System.currentTimeMillis() + 20000;
        while (contentsId == null && System.currentTimeMillis() < until) {
            Cursor c = app.getContentResolver().query(downloads,
                    new String[] {DownloadsTable.CONTENTS_ID, DownloadsTable.CHECKSUM, DownloadsTable.ACTION},
                    DownloadsTable.CONTENTS_ID + "='book0001'", null, null);
            if (c != null && c.moveToFirst()) {
                contentsId = c.getString(0);
                assertEquals(md5(book), c.getString(1));
                assertEquals(3, c.getInt(2));
            }
            if (c != null) {
                c.close();
            }
            Thread.sleep(200);
        }
        assertEquals("book0001", contentsId);
        assertTrue(server.requests("/api/subscription").size() >= 1);
    }
}
