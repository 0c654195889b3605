/*
 * Checks StoreApp against a loopback server that acts as the store host, looking at what each
 * start loads or shows. Each test builds the activity from an intent like the one that opens the
 * store, idles the main looper, then reads the WebView shadow, the latest alert dialog or the next
 * started activity. setUp gives each test a fresh server and turns off the login notice, so the
 * store goes straight to its page; tearDown stops the server and clears the
 * LoopbackServer.HOST_PROPERTY property.
 */
package jp.co.welrirel.exapps.storeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;
import jp.co.welrirel.util.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

/**
 * Store jobs 1, 2, 3 and 7: StoreApp started with the intent SchemeReceiverActivity.openStore sends,
 * on the loopback server as the store host.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAppTest {

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start and useAsServerHost both return the server, so the tests can build the URLs they
        // expect from its host and port.
        server = new LoopbackServer().start().useAsServerHost();
        // the login notice (job 8, StorePageJobsTest) was answered with "don't show again"
        jp.co.welrirel.util.BookAppUtil.setNextHideLoginFlag(app, true);
    }

    @After
    public void tearDown() {
        // Stopping the server alone leaves the host property set, so it is cleared on the next
        // line.
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /** The intent of SchemeReceiverActivity.openStore. */
    private StoreApp open(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, StoreApp.class.getName());
        intent.putExtra("URL", url);
        // The other extras are present but empty, so only the URL changes from test to test.
        for (String key : new String[] {"Initial", "gotoDesk", "StoreCache", "ShelfName", "RegistDialog"}) {
            intent.putExtra(key, "");
        }
        // setup runs create, start and resume; the idle then runs the posted work, so the first
        // page load or dialog has happened before any assertion.
        StoreApp store = Robolectric.buildActivity(StoreApp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    private static ShadowWebView web(StoreApp store) {
        return shadowOf(store.mStoreWebView);
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void aPlainDeviceGetsTheUnsupportedDialogAndNoPage() {
        // Unlike the other tests, no model is set here, so the activity shows the
        // unsupported-device dialog and never loads a page.
        StoreApp store = open("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(ResourceIds.unsupported_device_title), shadowOf(dialog).getTitle().toString());
        assertNull(web(store).getLastLoadedUrl());
    }

    @Test
    public void openTheStoreLoadsTheTopPageWithTheBridges() {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        StoreApp store = open("");
        // An empty URL falls back to /web/top on the server host.
        assertEquals("http://" + server.hostAndPort() + "/web/top", web(store).getLastLoadedUrl());
        String ua = store.mStoreWebView.getSettings().getUserAgentString();
        assertTrue(ua, ua.startsWith("AccountApp/"));
        assertNotNull(web(store).getJavascriptInterface("scapi"));
        assertNotNull(web(store).getJavascriptInterface("footerManager"));
    }

    @Test
    public void aUrlOutsideTheStoreHostShowsTheErrorPage() {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        StoreApp allowed = open(server.url("/web/item?id=1"));
        assertEquals(server.url("/web/item?id=1"), web(allowed).getLastLoadedUrl());
        // A host other than the server's gets the error page from the app's assets instead of the
        // given URL.
        StoreApp other = open("http://example.com/web/top");
        assertEquals("file:///android_asset/storeapp/error.html", web(other).getLastLoadedUrl());
    }

    @Test
    public void anSslErrorIsCancelledThroughTheDialog() {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        StoreApp store = open("");
        // calls[0] records cancel and calls[1] records proceed; they sit in an array so the
        // anonymous handler can write to them.
        final boolean[] calls = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                calls[0] = true;
            }

            @Override
            public void proceed() {
                calls[1] = true;
            }
        };
        // The client is called directly, as the WebView would call it; pressing the positive
        // button should then cancel the load and never proceed.
        web(store).getWebViewClient().onReceivedSslError(store.mStoreWebView, handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(ResourceIds.sslErrorTitle), shadowOf(dialog).getTitle().toString());
        BookShelfAppTest.press(dialog.getButton(AlertDialog.BUTTON_POSITIVE), 50);
        assertTrue(calls[0]);
        assertFalse(calls[1]);
    }

    @Test
    public void signInHandlerLoadsTheLoginPageAndShowsTimeOuts() {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        StoreApp store = open("");
        // mLoginUrl is set before the message is sent, so the handler loads this URL.
        store.mLoginUrl = server.url("/login?session=1");
        // The handler's case for -989 loads mLoginUrl; the case for -991, sent below, must show an
        // alert.
        store.mHandler.sendEmptyMessage(-989);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.mLoginUrl, web(store).getLastLoadedUrl());

        store.mHandler.sendEmptyMessage(-991);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void menuDeskGoesToTheDeskKeepingThePage() throws Exception {
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        StoreApp store = open("");
        // MENU opens the options menu, then the home item is tapped; the desk should start with
        // StoreCache "on", so the page is kept, and with RegistDialog "off".
        BookShelfAppTest.key(store.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        BookShelfAppTest.tapMenuItem(text(ResourceIds.menu_home));
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(DeskApp.class.getName(), next.getComponent().getClassName());
        assertEquals("on", next.getStringExtra("StoreCache"));
        assertEquals("off", next.getStringExtra("RegistDialog"));
    }
}
