/*
 * Tests the cloud shelf activity's backup and restore of bookmark markers by calling the
 * JavaScript bridge its WebView registers, against a LoopbackServer started for each test. setUp
 * seeds book B1 in the contents table and one marker for it, then builds the activity and takes
 * the bridge from the WebView's shadow. Each bridge call blocks until its result dialog is closed,
 * so fromPage runs it on the single-thread executor while the test thread waits for the dialog
 * title. closeResult then presses OK and collects the returned string. tearDown ends the activity,
 * executor and server and clears the host property.
 */
package jp.co.welrirel.exapps.cloudshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.store.Bookmark;
import jp.co.welrirel.bsfw.cmc.store.BookmarkStore;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;
import jp.co.welrirel.stub.server.LoopbackServer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

/**
 * Jobs 7 and 8: the shelf page's backup and restore of markers (its listed books), through the app bridge, against
 * the stand-in server (signed in with the device's stored account).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfBackupTest {
    /**
     * The list passed to the bridge holds a single entry whose cid B1 matches the book seeded in
     * setUp.
     */
    private static final String BOOKS = "[{\"cid\":\"B1\",\"title\":\"Alpha 1\"}]";

    private Application app;
    private LoopbackServer server;
    private ActivityController<CloudShelfActivity> controller;
    private CloudShelfActivity shelf;
    private JsObjAppAccessUtil bridge;
    /**
     * Bridge calls run here rather than on the test thread, since each one blocks until its result
     * dialog is dismissed.
     */
    private final ExecutorService page = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SyncRig.plainDevice(app);
        // The server is made the host the app talks to; tearDown clears HOST_PROPERTY so later
        // tests do not point at a stopped server.
        server = new LoopbackServer().start().useAsServerHost();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        // Registers block counts for the storage directory, so free-space queries on it return
        // values.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book);
        // A return of 0 is taken as success, so the backup has this marker to send.
        assertEquals(0, BookmarkStore.addBookmarks(app, new Bookmark[] {marker()}));
        controller = Robolectric.buildActivity(CloudShelfActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, CloudShelfActivity.class.getName())).setup();
        shelf = controller.get();
        // The interface is looked up under the same name the page script calls, AppWebAccessUtil.
        bridge = (JsObjAppAccessUtil) shadowOf((WebView) shelf.findViewById(ViewIds.web_view)).getJavascriptInterface("AppWebAccessUtil");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // shutdownNow interrupts a bridge call still blocked on a dialog that a failed test left
        // open.
        page.shutdownNow();
        server.stop();
        System.clearProperty(LoopbackServer.HOST_PROPERTY);
    }

    /**
     * addBookmarks and removeBookmarks both get this same marker, and the restore test checks its
     * marker and note text.
     */
    private static Bookmark marker() {
        return new Bookmark("M1", "B1", 2, 3, 4, 5, 9, 6, "p12", "marked words", 1, "a note", "2026/01/02",
                12, 0, "cur", 3, "2026/01/02", "2026/01/03");
    }

    /** Calls the bridge as the page's button does (the call blocks until the result dialog is closed); waits for that dialog. */
    private Future<String> fromPage(final boolean backup, final String resultTitle) throws Exception {
        String shelfPage = CloudShelfActivityTest.page(shelf, "shelf.html");
        // The patterns are regexes with escaped parentheses and dots, covering the button's
        // onclick, the bridge method it calls and the shape of the list it builds.
        CloudShelfActivityTest.control(shelfPage, "onclick=\"(" + (backup ? "backup" : "restore") + ")\\(\\)\"");
        CloudShelfActivityTest.control(shelfPage, "(AppWebAccessUtil\\." + (backup ? "push" : "pull") + "BookmarkMarker\\(JSON\\.stringify\\(shown\\)\\))");
        CloudShelfActivityTest.control(shelfPage, "(shown\\.push\\(\\{cid: id, title: b\\.title\\}\\))");
        // The Future completes only after OK on the result dialog lets the bridge call return.
        Future<String> call = page.submit(() -> backup ? bridge.pushBookmarkMarker(BOOKS) : bridge.pullBookmarkMarker(BOOKS));
        SyncRig.await(() -> resultTitle.equals(shelf.dialogTitle));
        // Asserted again after the wait, so a timed-out wait fails here and shows both titles.
        assertEquals(resultTitle, shelf.dialogTitle);
        return call;
    }

    /** OK on the result dialog lets the page's call return. */
    private String closeResult(Future<String> call) throws Exception {
        BookShelfAppTest.press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE), 50);
        // The 10-second bound makes a stuck call fail instead of hanging the run.
        return call.get(10, TimeUnit.SECONDS);
    }

    /** Job 7: backup signs in on the server's 401, then uploads the book's markers and tags. */
    @Test
    public void backupUploadsTheMarkersAfterSigningIn() throws Exception {
        SyncRig.activated(app, server);

        assertTrue(closeResult(fromPage(true, app.getString(ResourceIds.backupDoneTitle))).contains("true"));
        // Two mkbackup requests are the first one, refused with 401, and the retry after the
        // single login; index 1 is therefore the retry's body.
        assertEquals(2, server.requests("/cshelf/mkbackup").size());
        assertEquals(1, server.requests("/cshelf/login").size());
        JSONObject sent = new JSONObject(new String(server.requests("/cshelf/mkbackup").get(1).body, "UTF-8"));
        assertEquals("marked words", sent.getJSONArray("db_all_bookmark_info").getJSONObject(0).getString("marker"));
        // A completed backup leaves the pull key state at 0.
        assertEquals(0, CloudShelfActivity.getBookPullKeyState(app));
    }

    /** Job 8: what a backup kept comes back on restore after the marker was removed on the device. */
    @Test
    public void restoreBringsBackWhatTheBackupKept() throws Exception {
        SyncRig.activated(app, server);
        closeResult(fromPage(true, app.getString(ResourceIds.backupDoneTitle)));
        assertEquals(0, BookmarkStore.removeBookmarks(app, new Bookmark[] {marker()}));
        // With no marker left on the device, whatever the restore brings back can only come from
        // the server.
        assertEquals(0, BookmarkStore.getBookmarks(app, new String[] {"B1"}).length);

        closeResult(fromPage(false, app.getString(ResourceIds.restoreDoneTitle)));
        Bookmark[] back = BookmarkStore.getBookmarks(app, new String[] {"B1"});
        assertEquals(1, back.length);
        assertEquals("marked words", back[0].getMarker());
        assertEquals("a note", back[0].getTextCommentString());
        assertEquals(1, server.requests("/cshelf/mkrestoreall").size());
    }

    /** A sign-in that the server refuses stops the backup at the activation prompt, which leads to the portal. */
    @Test
    public void aRefusedSignInEndsAtTheActivationPrompt() throws Exception {
        SyncRig.activated(app, null);
        // The server holds SyncRig.USER with a different password, so the sign-in the backup tries
        // is refused.
        server.addAccount(SyncRig.USER, "otherpass01", SyncRig.TID);

        // Element 0 is used as the dialog title and element 1 as its message.
        String[] prompt = ErrorMessages.buildErrorMessage(app, "B2499");
        fromPage(true, prompt[0]);
        assertEquals(prompt[1], shelf.dialogMessage);
        // A single mkbackup request means no upload is retried after the refused login.
        assertEquals(1, server.requests("/cshelf/mkbackup").size());
        BookShelfAppTest.press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE), 50);
        // OK on the prompt starts an activity whose data ends with the error path.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/device/error?id=40301"));
    }
}
