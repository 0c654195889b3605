/*
 * Robolectric tests that send VIEW intents carrying custom-scheme links to SchemeReceiverActivity
 * and check what each link starts, stores or queues. setUp prepares the device through SyncRig,
 * starts a LoopbackServer as the server host, and registers a created SCService with SyncRig for
 * ISCDownloadService, so links that reach the download service have one to use. tearDown stops the
 * server and clears its host property. Each test opens one link through open(), then reads the
 * result from Robolectric shadows (the next started activity or service), from SecureStorage, or
 * from the provider's downloads table.
 */
package jp.co.welrirel.bsfw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 12, 6 and 7: links that the browser hands to SchemeReceiverActivity, and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private Application app;
    /**
     * Each test gets a fresh server, started in setUp and stopped in tearDown, so served paths and
     * recorded requests never carry over between tests.
     */
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        // start() runs before useAsServerHost(), so the address the code under test is pointed at
        // is already listening.
        server = new LoopbackServer().start().useAsServerHost();
        SyncRig.bindable(app, ISCDownloadService.class, Robolectric.buildService(SCService.class).create().get());
    }

    @After
    public void tearDown() {
        server.stop();
        // The host is kept in a JVM-wide system property, so it must be cleared or the next test
        // in the same JVM would still point at this stopped server.
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /**
     * setup() runs create, start and resume, so the activity has already handled the link when
     * this returns. The caller then reads from the returned activity what it started and whether
     * it called finish.
     */
    private Activity open(String link) {
        return Robolectric.buildActivity(SchemeReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void deskLinkOpensTheDeskAndCloses() {
        Activity activity = open("galapagosapp://desk");

        // getNextStartedActivity removes and returns the oldest unread start. If the link started
        // nothing it returns null, and getComponent then throws, which fails the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("CloseViewerFlag", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 1's way from the desk: the login dialog's activate button sends this jump link, which opens the
     * activation page (with a fresh query) in the browser; the page's login link then opens the store on it.
     */
    @Test
    public void activationLinksOpenThePageInTheBrowserAndThenTheStore() {
        String page = "http://" + server.hostAndPort() + "/common/web/static/activate.html";
        Activity jump = open("jump://storeapp?url=" + Uri.encode(page));
        Intent browser = shadowOf(jump).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Pattern.quote keeps the dots and slashes of the page literal, so the URL must be exactly
        // the page, then "?", then an integer that may be negative, for example page?-1234. The
        // URL itself is the failure message.
        assertTrue(browser.getDataString(), browser.getDataString().matches(java.util.regex.Pattern.quote(page) + "\\?-?\\d+"));
        assertTrue(jump.isFinishing());

        // Second step: the same page is sent as the login link's url parameter, and it must reach
        // the store as its "URL" extra unchanged.
        Activity login = open("galapagosapp://login/activate?url=" + Uri.encode(page));
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.storeapp.StoreApp", store.getComponent().getClassName());
        assertEquals(page, store.getStringExtra("URL"));
    }

    @Test
    public void deliveryLinkOfTheSignedInUserStartsADelivery() {
        SyncRig.activated(app, null);
        open("galapagosapp://background/delivery?uid=user0001&url=" + Uri.encode(server.url("/api/subscription")));

        // The service start is read from the application's shadow, not from the activity's.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("TIMER_TYPE_JS", service.getStringExtra("delivery"));
        assertEquals(server.url("/api/subscription"), service.getStringExtra("url"));
    }

    @Test
    public void unknownBackgroundActionWipesThePassword() {
        SyncRig.activated(app, null);
        open("galapagosapp://background/unknown?url=" + Uri.encode(server.url("/x")));

        // The backup secret must be gone, while the main secret must still hold SyncRig.USER;
        // together the two lines show that only the backup copy is touched.
        assertNull(SecureStorage.loadBackupSecret(app));
        assertEquals(SyncRig.USER, SecureStorage.loadSecret(app));
    }

    @Test
    public void downloadLinkQueuesTheListedBooks() throws Exception {
        // The served list has a single entry whose content_id is book0001. The test later finds it
        // in the provider's downloads table by that id.
        server.put("/api/download", "application/json", "{\"downloadInfo\":[{\"content_id\":\"book0001\","
                + "\"subscription_id\":\"\",\"category\":\"book\",\"content_url\":\"" + server.url("/files/b.zbf")
                + "\",\"ticket_url\":\"\",\"thumbnail_url\":\"" + server.url("/covers/b.png") + "\",\"bookinfo_url\":\""
                + server.url("/bookinfo/b.xml") + "\",\"alt\":\"A book\",\"checksum\":\"0123456789abcdef0123456789abcdef\","
                + "\"network\":\"any\",\"ack_url\":\"" + server.url("/ack/b") + "\"}]}");
        open("galapagosapp://background/download?url=" + Uri.encode(server.url("/api/download")));
        // A lambda can only capture effectively final locals, so the started intent is written
        // into a one-element array, which keeps it once the wait ends.
        Intent[] service = new Intent[1];
        SyncRig.await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);

        // Android then runs SchemeHandleService, which hands the list to the download service
        Robolectric.buildService(SchemeHandleService.class, service[0]).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted before the provider is queried.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads"),
                new String[] {"content_url"}, "contents_id='book0001'", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(server.url("/files/b.zbf"), c.getString(0));
        c.close();
    }

    @Test
    public void sampleLinkDownloadsTheTrialAndOpensItInTheViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is registered with 100000 blocks, 50000 of them free and available, so the
        // sample download's space check sees room.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        server.put("/sample/book0001.zbf", "application/x-sharp-xmdf", "sample pages".getBytes());
        Activity link = open("galapagosapp://sampledownload?network=any&url=" + Uri.encode(server.url("/sample/book0001.zbf")));

        // The link activity only starts SampleDl, so the test builds SampleDl from that intent
        // itself to carry the flow on.
        Activity sampleDl = Robolectric.buildActivity(SampleDl.class, shadowOf(link).getNextStartedActivity()).setup().get();
        Intent[] viewer = new Intent[1];
        SyncRig.await(() -> (viewer[0] = shadowOf(sampleDl).getNextStartedActivity()) != null);

        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer[0].getComponent().getClassName());
        assertEquals("OTAMESHI", viewer[0].getStringExtra("ContentID"));
        // Exactly one request for the sample file means it was fetched a single time on the way to
        // the viewer.
        assertEquals(1, server.requests("/sample/book0001.zbf").size());
    }

    /** Android restarts the sticky link-download service without an intent after its process was killed. */
    @Test
    public void linkDownloadServiceRestartedWithoutAnIntentKeepsRunning() {
        SchemeHandleService service = Robolectric.buildService(SchemeHandleService.class).create().get();
        // A null intent with START_FLAG_RETRY and start id 2 is how a sticky restart arrives. The
        // test passes if neither this call nor the idle below throws.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
