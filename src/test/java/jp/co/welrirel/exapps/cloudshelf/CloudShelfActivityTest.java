package jp.co.welrirel.exapps.cloudshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.ExpiredPurgeTest;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.cloudshelf.http.LocalHttpServer;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;

/**
 * The cloud shelf as the desk's shelf button starts it (explicit MAIN intent, no data): the page
 * comes from the activity's own loopback server. The WebView runs no script here, so each test
 * reads the page (and the scripts it loads) from that server, finds the control of its job and does
 * what the control does: follows its link through the activity's own WebViewClient, or makes its
 * /api request or bridge call as the page's script makes it.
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
        BookShelfAppTest.insert("series", "series_id", "S1", "series", "Alpha Series");
        BookShelfAppTest.insert("contents", "contents_id", "B1", "title", "Alpha 1", "author", "Ann Author", "series_id", "S1",
                "series", "Alpha Series", "thumbnail_filepath", "/sdcard/SND/0001/covers/B1.png");
        BookShelfAppTest.insert("contents", "contents_id", "B2", "title", "Beta", "author", "Bob Author");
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

    private String[] request(String method, String path) throws Exception {
        return request(shelf, method, path);
    }

    /** GET (or another method) on the shelf's server; returns {status, content type, body}. */
    static String[] request(CloudShelfActivity shelf, String method, String path) throws Exception {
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

    /** A shelf page with the scripts that it loads, as the WebView reads them from the server. */
    static String page(CloudShelfActivity shelf, String name) throws Exception {
        StringBuilder page = new StringBuilder(request(shelf, "GET", "/assets/" + name)[2]);
        Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(page.toString());
        while (script.find()) {
            page.append(request(shelf, "GET", "/assets/" + script.group(1))[2]);
        }
        return page.toString();
    }

    /** The control that the pattern finds on the page (its group 1); fails when the page lacks it. */
    static String control(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue("the page has no " + regex, m.find());
        return m.group(1);
    }

    /** The answer to the page's /api request, which must succeed. */
    private JSONObject answer(String page, String query) throws Exception {
        JSONObject json = new JSONObject(request("GET", control(page, "\"(/api/\\w+\\?func=)\"") + query)[2]);
        assertTrue(json.toString(), json.getBoolean("result"));
        return json;
    }

    private JSONArray rows(String page, String query) throws Exception {
        return answer(page, query).getJSONArray("data");
    }

    /** The shelf page's row of a book. */
    private JSONObject listed(String page, String id) throws Exception {
        JSONArray books = rows(page, control(page, "api\\(\"(bklist&mode=\\w+)\""));
        for (int i = 0; i < books.length(); i++) {
            if (id.equals(books.getJSONObject(i).getString("contentsID"))) {
                return books.getJSONObject(i);
            }
        }
        throw new AssertionError("the shelf page does not list " + id);
    }

    private WebView web() {
        return (WebView) shelf.findViewById(ViewIds.web_view);
    }

    /** Follows a link of the page through the activity's own WebViewClient; returns the activity it starts. */
    private Intent follow(String link) {
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), link));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Follows a link that leads to CloudShelfConnectHelperActivity, runs it, and returns what it starts. */
    private Intent viaHelper(String link) {
        Intent view = follow(link);
        assertEquals(CloudShelfConnectHelperActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(CloudShelfConnectHelperActivity.class, view).create();
        return shadowOf(app).getNextStartedActivity();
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

    /** Job 3: the shelf page lists every book of the library, with or without a series, with its cover, title and author. */
    @Test
    public void theShelfPageListsEveryBookWithItsCoverTitleAndAuthor() throws Exception {
        String page = page(shelf, "shelf.html");
        JSONObject alpha = listed(page, "B1");
        JSONObject beta = listed(page, "B2");
        assertEquals("Alpha 1 / Ann Author", alpha.getString("title") + " / " + alpha.getString("author"));
        assertEquals("Beta / Bob Author", beta.getString("title") + " / " + beta.getString("author"));
        control(page, "(img\\.src = b\\.thumbnailPath)");
        assertEquals("image/png", request("GET", alpha.getString("thumbnailPath"))[1]);
        assertEquals("image/png", request("GET", beta.getString("thumbnailPath"))[1]);
        // the same list as JSONP
        assertTrue(request("GET", "/api/x?func=bklist&mode=PURCHASE&callback=cb")[2].startsWith("cb("));
    }

    /** Jobs 10, 11: a book's links, followed through the shelf's client, open it, share it, search its series and list its markers. */
    @Test
    public void aBooksLinksOpenShareSearchAndListMarkers() throws Exception {
        String page = page(shelf, "shelf.html");
        Intent open = follow(control(page, "\"(gpbook://open\\?content_id=)\"") + "B1");
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity",
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("B1", ViewerUtil.parseContentIdFromGpbook(open.getDataString()));

        Intent markers = viaHelper(control(page, "\"(cloudshelf://\\w+/markerlist/)\"") + "B1");
        assertEquals("jp.co.welrirel.exapps.bookshelfapp.MarkerListApp", markers.getComponent().getClassName());
        assertEquals("B1", markers.getStringExtra("ID"));

        Intent share = viaHelper(control(page, "\"(cloudshelf://\\w+/share/)\" \\+ id \\+ \"/\" \\+ encodeURIComponent\\(b\\.title\\)")
                + "B1/" + Uri.encode("Alpha 1"));
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\u300cAlpha 1\u300d") && text.contains("c=B1"));

        Intent search = viaHelper(control(page, "\"(cloudshelf://\\w+/series/)\"") + "B1");
        assertTrue(search.getDataString(), search.getDataString().startsWith("jump://storeapp?url=")
                && search.getDataString().contains("sw=Alpha%20Series"));
    }

    /** Job 5: the favourite and hide buttons set the book, and set it back, as the list then shows it. */
    @Test
    public void theFavouriteAndHideButtonsSetTheBookAndBack() throws Exception {
        String page = page(shelf, "shelf.html");
        String ids = Uri.encode("[\"B1\"]");
        String favourite = control(page, "\"(favorite&flag=)\" \\+ !fav \\+ \"&param=\"");
        String hide = control(page, "\"(secret&flag=)\" \\+ !hidden \\+ \"&param=\"");
        answer(page, favourite + "true&param=" + ids);
        answer(page, hide + "true&param=" + ids);
        assertTrue(listed(page, "B1").getInt("favoriteNum") > 0);
        assertEquals(1, listed(page, "B1").getInt("secretFlag"));
        answer(page, favourite + "false&param=" + ids);
        answer(page, hide + "false&param=" + ids);
        assertEquals(0, listed(page, "B1").getInt("favoriteNum"));
        assertEquals(0, listed(page, "B1").getInt("secretFlag"));
    }

    /** The series page lists the series, whose link shows its books on the search page; the shelf's search form shows matches there. */
    @Test
    public void theSeriesAndSearchPagesListTheirBooks() throws Exception {
        String series = page(shelf, "folderList.html");
        JSONObject s1 = rows(series, control(series, "api\\(\"(bklist&mode=\\w+)\"")).getJSONObject(0);
        assertEquals("Alpha Series", s1.getString("title"));
        Uri link = Uri.parse("/assets/" + control(series, "\"(searchList\\.html\\?mode=SERIES&param=)\"") + s1.getString("contentsID"));
        String results = page(shelf, link.getLastPathSegment());
        String query = control(results, "api\\(\"(bklist&mode=)\" \\+ arg\\(\"mode\"\\) \\+ \"&param=\"");
        JSONArray books = rows(results, query + link.getQueryParameter("mode") + "&param=" + link.getQueryParameter("param"));
        assertEquals(1, books.length());
        assertEquals("B1", books.getJSONObject(0).getString("contentsID"));

        String shelfPage = page(shelf, "shelf.html");
        control(shelfPage, "<form action=\"(searchList\\.html)\"");
        books = rows(results, query + control(shelfPage, "name=\"mode\" value=\"(\\w+)\"") + "&param=Beta");
        assertEquals(1, books.length());
        assertEquals("B2", books.getJSONObject(0).getString("contentsID"));
    }

    /** Job 4: a delete from the page removes the book, then the shelf page reloads. */
    @Test
    public void aDeleteFromThePageRemovesTheBookAndReloadsTheShelf() throws Exception {
        web().loadUrl("about:blank");
        String page = page(shelf, "shelf.html");
        answer(page, control(page, "\"(delete&param=)\"") + Uri.encode("[\"B1\"]"));
        long until = System.currentTimeMillis() + 10000;
        while ("about:blank".equals(shadowOf(web()).getLastLoadedUrl()) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ContentManager.getByKey(app, "B1"));
        assertEquals(shelf.shelfUrl, shadowOf(web()).getLastLoadedUrl());
    }

    /** Job 6: the page's purge button removes a rental past its date (on trusted time). */
    @Test
    public void thePurgeButtonRemovesExpiredRentals() throws Exception {
        BookShelfAppTest.insert("contents", "contents_id", "R1", "title", "Rental", "limit_date", "2000/01/01 00:00:00");
        SyncRig.plainDevice(app);
        ExpiredPurgeTest.storeVerifiedTime(app);
        String page = page(shelf, "shelf.html");
        control(page, "onclick=\"(purge)\\(\\)\"");
        JsObjAppAccessUtil bridge = (JsObjAppAccessUtil) shadowOf(web()).getJavascriptInterface("AppWebAccessUtil");
        control(page, "(AppWebAccessUtil\\.hasExpiredContents\\(\\))");
        assertTrue(new JSONObject(bridge.hasExpiredContents()).getBoolean("result"));
        control(page, "(AppWebAccessUtil\\.deleteExpiredContents\\(\\))");
        assertEquals(1, new JSONObject(bridge.deleteExpiredContents()).getInt("numItems"));
        assertNull(ContentManager.getByKey(app, "R1"));
        assertNotNull(ContentManager.getByKey(app, "B1"));
    }

    /** Jobs 14 and guest mode: the app bridge answers the page; the pull state is kept for the desk. */
    @Test
    public void theAppBridgeAnswersThePage() throws Exception {
        JsObjAppAccessUtil bridge = (JsObjAppAccessUtil) shadowOf(web()).getJavascriptInterface("AppWebAccessUtil");
        JSONObject host = new JSONObject(bridge.getHostInfo("AppSetting"));
        assertEquals("guest", host.getString("userId"));
        assertEquals(shelf.serverPort, host.getInt("localServerPort"));
        CloudShelfActivity.setBookPullKeyState(app, 2);
        assertEquals(2, CloudShelfActivity.getBookPullKeyState(app));
        CloudShelfActivity.resetBookPullKeyState(app);
        assertEquals(0, CloudShelfActivity.getBookPullKeyState(app));
    }

    /** Job 9: the page alerts the error code of a refused request; the shelf's chrome client opens the error dialog with its text. */
    @Test
    public void anErrorCodeAlertOpensTheErrorDialog() throws Exception {
        control(page(shelf, "shelf.html"), "(alert\\(json\\.errorCode\\))");
        String code = new JSONObject(request("GET", "/api/x?func=bklist")[2]).getString("errorCode");
        shadowOf(web()).getWebChromeClient().onJsAlert(web(), "", code, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ErrorMessages.buildErrorMessage(app, "B0003")[1], shelf.dialogMessage);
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
        for (String name : new String[] {"shelf.html", "folderList.html", "searchList.html"}) {
            control(page(shelf, name), "function (reload)\\(\\)");
        }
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
