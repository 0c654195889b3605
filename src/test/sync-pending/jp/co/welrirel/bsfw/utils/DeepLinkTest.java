package jp.co.welrirel.bsfw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12 (and the entries of jobs 4, 6 and 7): links that the browser hands to SchemeReceiverActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = new LoopbackServer().start().useAsServerHost();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    private SchemeReceiverActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(SchemeReceiverActivity.class, intent).setup().get();
    }

    private static String enc(String s) {
        return Uri.encode(s);
    }

    @Test
    public void deskLinkOpensTheDeskAndCloses() {
        SchemeReceiverActivity activity = open("galapagosapp://desk");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("CloseViewerFlag", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deliveryLinkOfTheSignedInUserStartsADelivery() {
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));

        open("galapagosapp://background/delivery?url=" + enc(server.url("/api/subscription")) + "&uid=user0001");

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals("TIMER_TYPE_JS", service.getStringExtra("delivery"));
        assertEquals(server.url("/api/subscription"), service.getStringExtra("url"));
    }

    @Test
    public void unknownBackgroundActionWipesThePasswordAndShowsAnError() {
        assertEquals(0, SecureStorage.saveSecret("user0001", "password01", app));

        open("galapagosapp://background/unknown?url=" + enc(server.url("/x")));

        assertNull(SecureStorage.loadBackupSecret(app));
        assertEquals("user0001", SecureStorage.loadSecret(app));
    }

    @Test
    public void sampleDownloadLinkStartsTheTrialReader() {
        SchemeReceiverActivity activity = open("galapagosapp://sampledownload?url="
                + enc(server.url("/sample/book0001.zbf")) + "&network=any");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SampleDl.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url("/sample/book0001.zbf"), started.getStringExtra(SampleDl.EXTRA_URL));
        assertEquals("any", started.getStringExtra(SampleDl.EXTRA_NETWORK));
    }

    @Test
    public void downloadLinkQueuesTheListedBooks() throws Exception {
        server.put("/api/download", "application/json; charset=UTF-8",
                "{\"downloadInfo\":[{\"content_id\":\"book0001\",\"subscription_id\":\"\",\"category\":\"book\","
                + "\"content_url\":\"" + server.url("/files/book0001.zbf") + "\",\"ticket_url\":\"\","
                + "\"thumbnail_url\":\"" + server.url("/covers/book0001.png") + "\","
                + "\"bookinfo_url\":\"" + server.url("/bookinfo/book0001.xml") + "\",\"alt\":\"A book\","
                + "\"checksum\":\"0123456789abcdef0123456789abcdef\",\"network\":\"any\","
                + "\"ack_url\":\"" + server.url("/ack/book0001") + "\"}]}");

        open("galapagosapp://background/download?url=" + enc(server.url("/api/download")));

        Intent service = null;
        long until = System.currentTimeMillis() + 10000;
        while (service == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(SchemeHandleService.class.getName(), service.getComponent().getClassName());
        ArrayList<DownloadContentInfo> infos = service.getParcelableArrayListExtra(DownloadContentInfo.EXTRA_KEY);
        assertEquals(1, infos.size());
        assertEquals("book0001", infos.get(0).contentId);
        assertEquals(server.url("/files/book0001.zbf"), infos.get(0).contentUrl);

        // Android then runs SchemeHandleService, which hands the list to the download service
        SCService sc = Robolectric.buildService(SCService.class).create().get();
        Intent bind = new Intent(ISCDownloadService.class.getName())
                .setClassName(app.getPackageName(), SCService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SCService.class), sc.onBind(bind));
        Robolectric.buildService(SchemeHandleService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = app.getContentResolver().query(
                Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"),
                new String[] {DownloadsTable.CONTENTS_ID, DownloadsTable.CONTENT_URL},
                DownloadsTable.CONTENTS_ID + "='book0001'", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(server.url("/files/book0001.zbf"), c.getString(1));
        c.close();
    }
}
