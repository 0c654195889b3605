package jp.co.welrirel.exapps.storeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.List;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.ISCLoginService;
import jp.co.welrirel.bsfw.serversync.apis.DownloadItem;
import jp.co.welrirel.bsfw.serversync.apis.SCJsApi;
import jp.co.welrirel.bsfw.serversync.service.SCService;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Store jobs 3-6 (the page's scapi calls, bound to the app's SCService, on the loopback portal), 8 (login notice),
 * 9 (keep the page across stops) and 15 (leave), on a device of the store's model list.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePageJobsTest {
    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 50000, 50000);
        new File(ExternalStorage.getStorageDirectory(), "SND/0001").mkdirs();
        server = new LoopbackServer().start().useAsServerHost();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        SyncRig.bindable(app, ISCLoginService.class, service);
        SyncRig.bindable(app, ISCDownloadService.class, service);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /** The intent of SchemeReceiverActivity.openStore, with the given RegistDialog and StoreCache. */
    private ActivityController<StoreApp> controller(String url, String registDialog, String storeCache) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, StoreApp.class.getName());
        intent.putExtra("URL", url).putExtra("Initial", "").putExtra("gotoDesk", "").putExtra("ShelfName", "");
        intent.putExtra("StoreCache", storeCache).putExtra("RegistDialog", registDialog);
        return Robolectric.buildActivity(StoreApp.class, intent);
    }

    private StoreApp open(String registDialog) {
        StoreApp store = controller("", registDialog, "").setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    private static SCJsApi scapi(StoreApp store) {
        return (SCJsApi) shadowOf(store.mStoreWebView).getJavascriptInterface("scapi");
    }

    private String topPage() {
        return "http://" + server.hostAndPort() + "/web/top";
    }

    /** Job 3: the page signs in again with a new password; once the portal accepts it, the store closes. */
    @Test
    public void pagePasswordLoginSignsInAndLeavesTheStore() throws Exception {
        SyncRig.activated(app, null);
        server.addAccount(SyncRig.USER, "newpass01", SyncRig.TID);
        StoreApp store = open("");

        scapi(store).passwordLogin("newpass01");
        SyncRig.await(store::isFinishing);

        assertTrue(store.isFinishing());
        assertEquals("newpass01", server.requests("/device/login").get(0).form().get("password"));
    }

    /** Job 3: after the page signs in as reader07, the page's scapi.getUserId() answers the user id, not the password. */
    @Test
    public void pageUserIdIsTheSignedInAccount() throws Exception {
        SyncRig.activated(app, server);
        StoreApp store = open("");

        assertTrue(scapi(store).setUserAccount("reader07", "readpass07"));

        assertEquals("reader07", scapi(store).getUserId());
    }

    /** Job 3, refused: activation from the page needs the device key, so the portal's error page is loaded. */
    @Test
    public void pageActivationShowsThePortalsRefusal() throws Exception {
        StoreApp store = open("desk");
        String error = "http://" + server.hostAndPort() + "/device/error?id=40305";

        scapi(store).activate("abcd1234", "password12");
        SyncRig.await(() -> error.equals(shadowOf(store.mStoreWebView).getLastLoadedUrl()));

        assertEquals(error, shadowOf(store.mStoreWebView).getLastLoadedUrl());
    }

    /** Job 4: the page queues a bought book and starts it; the unpaid ticket is refused, so no book is fetched. */
    @Test
    public void pageQueuedBookStopsAtTheRefusedTicket() throws Exception {
        SyncRig.activated(app, server);
        StoreApp store = open("");
        SCJsApi page = scapi(store);

        assertTrue(page.addDownloadList("A book", "book", "book0002", server.url("/ticket/book0002"),
                server.url("/files/book0002.zbf"), "0123456789abcdef0123456789abcdef", server.url("/covers/book0002.png"),
                server.url("/bookinfo/book0002.xml"), "any", server.url("/ack/book0002"), null, null));
        assertTrue(page.startDownload());
        SyncRig.await(() -> !server.requests("/ticket/book0002").isEmpty());
        Thread.sleep(2000);

        assertTrue(server.requests("/files/book0002.zbf").isEmpty());
        assertTrue(server.requests("/ack/book0002").isEmpty());
        DownloadItem row = store.downloadapi.getDownloadItemList2()[0];
        assertEquals("A book", row.getTitle());
        assertEquals(60001, row.getErrorCode());
    }

    /** Job 5: the page's trial read is downloaded as the sample and opened in the viewer. */
    @Test
    public void pageTrialReadOpensTheSampleInTheViewer() throws Exception {
        server.put("/samples/book0003.zbf", "application/x-sharp-xmdf", "a sample body");
        StoreApp store = open("desk");

        scapi(store).downloadSampleContent(server.url("/samples/book0003.zbf"), "any");
        SyncRig.await(() -> shadowOf(store).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(store).getNextStartedActivity();
        assertEquals(ViewWrapperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("OTAMESHI", viewer.getStringExtra("ContentID"));
        assertEquals("on", viewer.getStringExtra("StoreCache"));
    }

    /** Job 5, failed: a sample that the portal does not have ends in the error dialog, with no viewer. */
    @Test
    public void missingTrialShowsTheErrorDialog() throws Exception {
        StoreApp store = open("desk");

        scapi(store).downloadSampleContent(server.url("/samples/none.zbf"), "any");
        SyncRig.await(() -> store.mErrorNum != 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(55404, store.mErrorNum);
        assertTrue(store.alertDialog.isShowing());
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    /** Job 6: the page's check for deliveries starts SCService's JS timer with the page's list URL. */
    @Test
    public void pageCheckForDeliveriesStartsTheJsTimer() {
        StoreApp store = open("desk");

        scapi(store).checkUpdates(server.url("/api/subscription"));

        List<Intent> services = shadowOf(app).getAllStartedServices();
        Intent started = services.get(services.size() - 1);
        assertEquals(SCService.class.getName(), started.getComponent().getClassName());
        assertEquals("TIMER_TYPE_JS", started.getStringExtra("delivery"));
        assertEquals(server.url("/api/subscription"), started.getStringExtra("url"));
    }

    /** Job 8: the first start of a signed-out device shows the login notice; "go to store" with "don't show" ticked. */
    @Test
    public void loginNoticeComesFirstUntilHidden() {
        StoreApp store = open("");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(ResourceIds.login_notify_title), shadowOf(notice).getTitle().toString());
        assertNull(shadowOf(store.mStoreWebView).getLastLoadedUrl());

        BookShelfAppTest.press(notice.findViewById(ViewIds.next_hide_checkbox), 50);
        BookShelfAppTest.press(notice.findViewById(ViewIds.login_notify_later_button), 50);
        assertEquals(topPage(), shadowOf(store.mStoreWebView).getLastLoadedUrl());

        StoreApp again = open("");
        assertEquals(topPage(), shadowOf(again.mStoreWebView).getLastLoadedUrl());
        assertNull(again.mLoginNotifyDialog);
    }

    /** Job 9: the history saved at a stop comes back, at its last page, when the store restarts with StoreCache=on. */
    @Test
    public void savedPageIsRestoredWithStoreCache() {
        String page = server.url("/web/item?id=7");
        ActivityController<StoreApp> first = controller(page, "desk", "");
        first.setup();
        // Robolectric's WebView keeps no history of its own: the loaded page and a followed link enter it here
        shadowOf(first.get().mStoreWebView).pushEntryToHistory(page);
        shadowOf(first.get().mStoreWebView).pushEntryToHistory(server.url("/web/item?id=8"));
        Bundle saved = new Bundle();
        first.pause().saveInstanceState(saved).stop();

        StoreApp back = controller(page, "desk", "on").setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url("/web/item?id=8"), back.mStoreWebView.getUrl());
        assertTrue(back.mStoreWebView.canGoBack());
    }

    /** Job 15: BACK on the first page leaves the store for its caller. */
    @Test
    public void backOnTheFirstPageLeaves() {
        StoreApp store = open("desk");
        BookShelfAppTest.key(store.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);

        assertTrue(store.isFinishing());
        assertNull(shadowOf(store).getNextStartedActivity());
    }
}
