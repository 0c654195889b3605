/*
 * Calls LoginApi, DownloadApi and PowerApi the way the app's other parts do: each one binds to the
 * SCService that setUp builds with Robolectric and registers through SyncRig.bindable. A bind
 * completes only when the main looper is idled, so each test idles it after binding and before
 * calling the API. Login results arrive as listener callbacks, which boundLoginApi records as
 * strings in events. Tests wait with SyncRig.await until enough events or server requests have
 * appeared, and then compare the whole list.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.ISCLoginService;
import jp.co.welrirel.bsfw.serversync.ISCPowerService;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2, 6, 10 and 14 from the APIs that the other parts call, bound to the app's SCService. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    /**
     * Callback tags in arrival order; comparing the list's toString checks both the order and the
     * count.
     */
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        server = new LoopbackServer().start().useAsServerHost();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        // One service instance is registered for all three interfaces, so every API in a test
        // binds to the same object.
        for (Class<?> iface : new Class<?>[] {ISCLoginService.class, ISCDownloadService.class, ISCPowerService.class}) {
            SyncRig.bindable(app, iface, service);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    private LoginApi boundLoginApi() {
        LoginApi api = new LoginApi(app);
        // Each callback appends a tag, plus its argument where it has one; for example, a loaded
        // URL becomes "url:" followed by the URL.
        api.setListener(new LoginEventListener() {
            public void onServiceConnected() { events.add("connected"); }
            public void onLoginStarted() { events.add("started"); }
            public void loadLoginUrl(String url) { events.add("url:" + url); }
            public void onLoginFinishedUrl(String url) { events.add("finishedUrl:" + url); }
            public void onActivateFinished() { events.add("activated"); }
            public void onLoginFinished() { events.add("finished"); }
            public void closeApp() { events.add("close"); }
            public void onReceivedError(int errorCode) { events.add("error:" + errorCode); }
        });
        api.bindLoginService();
        // Idling delivers the pending bind, so the service connection is in place before the
        // caller uses the returned API.
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    @Test
    public void activationIsRefusedWithThePortalsErrorPage() throws Exception {
        boundLoginApi().activate("abcd1234", "password12");
        // The wait ends at the second event: "started" comes first, and the second is either a
        // page to load or the end of sign-in.
        SyncRig.await(() -> events.size() > 1);

        // The refusal comes back as a URL for the portal's error page with id 40305, not as an
        // error callback, and no user is stored.
        assertEquals("[started, url:http://" + server.hostAndPort() + "/device/error?id=40305]", events.toString());
        assertNull(SecureStorage.loadSecret(app));
    }

    @Test
    public void passwordLoginSignsInWithTheGivenPassword() throws Exception {
        // The device keeps the old password while the server knows only newpass01, so a successful
        // sign-in proves the given password was sent; afterwards the store holds it as well.
        SyncRig.activated(app, null);
        server.addAccount(SyncRig.USER, "newpass01", SyncRig.TID);

        boundLoginApi().passwordLogin("newpass01");
        SyncRig.await(() -> events.size() > 1);

        assertEquals("newpass01", server.requests("/device/login").get(0).form().get("password"));
        assertEquals("newpass01", SecureStorage.loadBackupSecret(app));
        assertEquals("[started, finished]", events.toString());
    }

    @Test
    public void queuedBookIsListedAndCanBeDeleted() {
        DownloadApi api = new DownloadApi(app);
        // Binding and idling come before the add call, so the request reaches the bound service.
        api.bind();
        shadowOf(Looper.getMainLooper()).idle();
        // alt, category, content id, ticket URL, content URL, checksum, cover, bookinfo, network, ack, font id/URL
        assertTrue(api.addDownloadListWithFuncFlag("A book", "book", "book0001", null, server.url("/files/b.zbf"),
                "0123456789abcdef0123456789abcdef", server.url("/covers/b.png"), server.url("/bookinfo/b.xml"),
                "any", server.url("/ack/b"), null, null, 0));

        DownloadItem[] items = api.getDownloadItemList2();
        assertEquals("A book", items[0].getTitle());
        // The id comes from the list read just before. After the delete and an idle, looking that
        // id up again must give null.
        api.delete(items[0].getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(api.getDownloadItem(items[0].getId()));
    }

    @Test
    public void powerCallsReachTheServiceOnlyOnceBound() {
        PowerApi api = new PowerApi(app);
        // Before bindPowerService the call returns -1 without reaching the service; after binding
        // and idling, the Wi-Fi and mobile-data calls return 0.
        assertEquals(-1, api.setWifiPower(true));

        api.bindPowerService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, api.setWifiPower(true));
        assertEquals(0, api.set3GData(true));
    }

    /** Sign-in asked again twice while one runs: both are refused as busy and the server sees a single login. */
    @Test
    public void reLoginWhileALoginRunsStartsNoSecondLogin() throws Exception {
        SyncRig.activated(app, null);
        server.addAccount(SyncRig.USER, SyncRig.PASSWORD, SyncRig.TID);
        LoginApi api = boundLoginApi();

        api.reLogin();
        api.reLogin();
        api.reLogin();
        SyncRig.await(() -> !server.requests("/device/login").isEmpty());
        // Once the first login request shows up, the sleep gives any second login time to reach
        // the server before the count; without it, a late duplicate could go unseen.
        Thread.sleep(2000);

        assertEquals(1, server.requests("/device/login").size());
    }
}
