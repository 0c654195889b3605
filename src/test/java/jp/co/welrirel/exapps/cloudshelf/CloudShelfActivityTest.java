package jp.co.welrirel.exapps.cloudshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.cloudshelf.http.LocalHttpServer;
import jp.co.welrirel.util.ViewIds;

/**
 * The cloud shelf as the desk's shelf button starts it (explicit MAIN intent, no data): the page
 * comes from the activity's own loopback server, and the page's calls are driven through the
 * server's /api and the JS bridge objects, as the page would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfActivityTest {

    private Application app;
    private ActivityController<CloudShelfActivity> controller;
    private CloudShelfActivity shelf;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, CloudShelfActivity.class.getName())
                .putExtra("Mode", "TitleList").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(CloudShelfActivity.class, intent).setup();
        shelf = controller.get();
    }

    @After
    public void tearDown() {
        // onDestroy closes the loopback server
        controller.pause().stop().destroy();
    }

    /** GET (or another method) on the shelf's server; returns {status, content type, body}. */
    private String[] request(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + shelf.serverPort + path).openConnection();
        c.setRequestMethod(method);
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        return new String[] {String.valueOf(status), c.getContentType(), out.toString("UTF-8")};
    }

    private WebView web() {
        return (WebView) shelf.findViewById(ViewIds.web_view);
    }

    /** Jobs 1, 2: the shelf page loads from the activity's own server, which keeps its rules. */
    @Test
    public void theShelfPageComesFromItsOwnLoopbackServer() throws Exception {
        String page = "http://127.0.0.1:" + shelf.serverPort + "/assets/shelf.html";
        assertEquals(page, shadowOf(web()).getLastLoadedUrl());
        String[] r = request("GET", "/assets/shelf.html");
        assertEquals("200", r[0]);
        assertTrue(r[1].startsWith("text/html") && r[2].contains("<html"));
        assertEquals("403", request("GET", "/assets/../cloudshelf/shelf.html")[0]);
        assertEquals("405", request("POST", "/assets/shelf.html")[0]);
        assertEquals("403", request("GET", "/elsewhere/shelf.html")[0]);
        assertEquals("404", request("GET", "/assets/missing.html")[0]);
        // a missing cover gets the no-image icon
        r = request("GET", "/sdcard/snd/covers/B1.png");
        assertEquals("200", r[0]);
        assertEquals("image/png", r[1]);
    }

    /** Jobs 3, 5: the page lists the library, sets a favourite and reads the detail through /api. */
    @Test
    public void theApiListsTheLibraryAndSetsAFavourite() throws Exception {
        JSONArray unread = new JSONObject(request("GET", "/api/x?func=bklist&mode=UNREAD")[2]).getJSONArray("data");
        assertEquals("B1", unread.getJSONObject(0).getString("contentsID"));
        String r = request("GET", "/api/x?func=favorite&flag=true&param=" + Uri.encode("[\"B1\"]") + "&callback=cb")[2];
        assertTrue(r, r.startsWith("cb("));
        assertEquals(1, ContentManager.getContentsWithBookmarks(app, 0).length);
        JSONObject detail = new JSONObject(request("GET", "/api/x?func=bkdetail&param=B1")[2]);
        assertEquals(1, detail.getJSONObject("data").getInt("favoriteNum"));
        assertEquals("B0003", new JSONObject(request("GET", "/api/x?func=bklist")[2]).getString("errorCode"));
    }

    /** Job 4: a delete from the page removes the book, then the shelf page reloads. */
    @Test
    public void aDeleteFromThePageRemovesTheBookAndReloadsTheShelf() throws Exception {
        web().loadUrl("about:blank");
        assertEquals("B0000", new JSONObject(request("GET", "/api/x?func=delete&param=" + Uri.encode("[\"B1\"]"))[2]).getString("errorCode"));
        long until = System.currentTimeMillis() + 10000;
        while ("about:blank".equals(shadowOf(web()).getLastLoadedUrl()) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ContentManager.getByKey(app, "B1"));
        assertEquals(shelf.shelfUrl, shadowOf(web()).getLastLoadedUrl());
    }

    /** Jobs 6, 14 and guest mode: the app bridge answers the page; the pull state is kept for the desk. */
    @Test
    public void theAppBridgeAnswersThePage() throws Exception {
        JsObjAppAccessUtil bridge = (JsObjAppAccessUtil) shadowOf(web()).getJavascriptInterface("AppWebAccessUtil");
        assertFalse(new JSONObject(bridge.hasExpiredContents()).getBoolean("result"));
        JSONObject host = new JSONObject(bridge.getHostInfo("AppSetting"));
        assertEquals("guest", host.getString("userId"));
        assertEquals(shelf.serverPort, host.getInt("localServerPort"));
        CloudShelfActivity.setBookPullKeyState(app, 2);
        assertEquals(2, CloudShelfActivity.getBookPullKeyState(app));
        CloudShelfActivity.resetBookPullKeyState(app);
        assertEquals(0, CloudShelfActivity.getBookPullKeyState(app));
    }

    /** Job 9: an alert("Bnnnn") from the page opens the error dialog with that code's text. */
    @Test
    public void anErrorCodeAlertOpensTheErrorDialog() throws Exception {
        new CloudShelfChromeClient(shelf).onJsAlert(web(), "", "B0002", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ErrorMessages.buildErrorMessage(app, "B0002")[1], shelf.dialogMessage);
    }

    /** Jobs 10, 12: links leave or stay by their host; Back on the first page returns to the desk. */
    @Test
    public void linksAreRoutedAndBackReturnsToTheDesk() throws Exception {
        CloudShelfWebViewClient client = new CloudShelfWebViewClient(shelf);
        assertTrue(client.shouldOverrideUrlLoading(web(), "browser://example.com/a"));
        assertEquals("http://example.com/a", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web(), "http://127.0.0.1:1/assets/folderList.html"));
        assertTrue(client.shouldOverrideUrlLoading(web(), "http://other.example/x"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        shelf.onBackPressed();
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shelf.isFinishing());
    }

    /** Job 12: back from another screen, the page is told to reload. */
    @Test
    public void aRestartTellsThePageToReload() throws Exception {
        controller.pause().stop().restart().resume();
        assertEquals("javascript:reload();", shadowOf(web()).getLastLoadedUrl());
        assertEquals("200", request("GET", "/assets/shelf.html")[0]);
    }

    /** The server's fallbacks: a held default port gives a free one; a stopped server serves again on resume. */
    @Test
    public void theServerFindsAFreePortAndServesAgainAfterAStop() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, CloudShelfActivity.class.getName());
        ActivityController<CloudShelfActivity> second = Robolectric.buildActivity(CloudShelfActivity.class, intent).setup();
        int port = second.get().serverPort;
        assertTrue(port > 0 && port != shelf.serverPort);
        second.pause().stop().destroy();

        java.lang.reflect.Field server = CloudShelfActivity.class.getDeclaredField("localServer");
        server.setAccessible(true);
        ((LocalHttpServer) server.get(shelf)).close();
        Thread.sleep(300); // the accept loop ends
        controller.pause().resume();
        Thread.sleep(200);
        assertEquals("200", request("GET", "/assets/shelf.html")[0]);
    }
}
