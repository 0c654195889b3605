/*
 * Each test here puts one plain-text book on a mounted fake card, registers it as T1 in the app's
 * contents provider, and then opens the viewer wrapper. The wrapper is started with the extras
 * DeskApp passes or through a gpbook link. After the main looper is idled, the test checks which
 * activity was started or which dialog is showing. The global ADB_ENABLED setting decides whether
 * the viewer may open. Only the rental test starts a loopback server, and tearDown stops it
 * afterwards.
 */
package jp.co.welrirel.exapps.view.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.stub.server.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Tools job 20 and 21: the viewer gate, started as DeskApp.openViewer starts it. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperActivityTest {

    private Application app;

    private LoopbackServer server;

    @After
    public void tearDown() {
        // The server stays null in every test except the rental one, so only that test gets the
        // server stopped and the host property cleared before the next test runs.
        if (server != null) {
            server.stop();
            System.clearProperty(LoopbackServer.HOST_PROPERTY);
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        // Block counts are registered for the storage root so that StatFs queries on that path
        // return figures.
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        // The provider row added below points at this file through contents_filepath.
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T1.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("A plain book.\nSecond line.\n".getBytes("UTF-8"));
        out.close();
        // The string values include their own single quotes, the same quoted form used by the
        // where clause in the rental test.
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T1'");
        v.put("title", "'Text book'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /** DeskApp.openViewer: createIntent(VIEWER, ..). */
    private ViewWrapperActivity open(String contentId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), ViewWrapperActivity.class.getName());
        // All six extras are set, even the empty ones, so the intent has the same shape as the one
        // DeskApp builds.
        for (String[] extra : new String[][] {{"ContentID", contentId}, {"MarkerID", ""}, {"Initial", ""},
                {"gotoDesk", ""}, {"ShelfName", ""}, {"RegistDialog", ""}}) {
            intent.putExtra(extra[0], extra[1]);
        }
        ViewWrapperActivity wrapper = Robolectric.buildActivity(ViewWrapperActivity.class, intent).setup().get();
        // Idling runs the work the wrapper posted, so its started activity or dialog is recorded
        // before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        return wrapper;
    }

    @Test
    public void aTextBookOpensInTheViewer() {
        // Setting USB debugging to off lets the wrapper pass its debugging check and start the
        // viewer.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        ViewWrapperActivity wrapper = open("T1");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity", next.getComponent().getClassName());
        assertEquals("T1", next.getStringExtra("ContentID"));
    }

    @Test
    public void usbDebuggingOnBlocksTheViewer() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        ViewWrapperActivity wrapper = open("T1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownBookEndsTheWrapper() {
        // No provider row has this id, so the wrapper has no book to open.
        ViewWrapperActivity wrapper = open("nothing");
        assertTrue(wrapper.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Viewer job 2: a gpbook:// link (the wrapper's VIEW filter) opens the same book. */
    @Test
    public void aGpbookLinkOpensTheBookInTheViewer() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // The link names T1 by content_id, and the test checks that its URI is handed on to the
        // viewer unchanged.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gpbook://open?content_id=T1&view_id=0"))
                .setClassName(app.getPackageName(), ViewWrapperActivity.class.getName());
        Robolectric.buildActivity(ViewWrapperActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity", next.getComponent().getClassName());
        assertEquals("gpbook://open?content_id=T1&view_id=0", String.valueOf(next.getData()));
    }

    /** A rental (kind 7 with a limit date) waits for the trusted time; the server refuses it, so no viewer. */
    @Test
    public void aLimitedBookStaysClosedWhenTheTrustedTimeIsRefused() throws Exception {
        server = new LoopbackServer().start().useAsServerHost();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        ContentValues v = new ContentValues();
        v.put("kind_flg", 7);
        v.put("limit_date", "'2099/01/01 00:00:00'");
        // The where clause turns only the T1 row from setUp into a kind 7 book with a limit date.
        app.getContentResolver().update(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v, "contents_id='T1'", null);
        ViewWrapperActivity wrapper = open("T1");
        // This loop polls up to 30 times. Each pass sleeps 100 ms of real time so the background
        // time check can reach the server, then advances the looper 500 ms so the result is
        // posted. It stops at the first dialog, so it waits about 3 s at most.
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        // not signed in: the time check ends in the login group (error 79018 with its code)
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only the start of the message is matched, because the rest carries the error details.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("The current time could not be confirmed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
