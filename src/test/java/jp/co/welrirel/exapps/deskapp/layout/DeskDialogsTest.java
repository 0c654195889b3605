package jp.co.welrirel.exapps.deskapp.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.util.ResourceIds;

/**
 * Desk-tabs job 9, DeskUtil as the desk opens a book (DeskApp.openBook): a book past its limit on
 * trusted time gets the delete dialog instead of the viewer, and the dialog's button deletes the
 * expired books through DeskApp.clearOutTimeData; a store item (size code 8) is marked read
 * (updateLastSubDate) and opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskDialogsTest {

    private Application app;
    private DeskApp desk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        // DeskUtil keeps the showing dialog in a static field.
        DeskUtil.dismissDialog();
    }

    @After
    public void tearDown() {
        DeskUtil.dismissDialog();
    }

    private void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, DeskApp.class.getName());
        desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void anExpiredBookGetsTheDeleteDialogWhoseButtonDeletesTheExpiredBooks() throws Exception {
        storeVerifiedTime();
        insertBook("OLD", "2000/01/01 00:00:00", null);
        start();

        desk.openBook(ContentManager.getByKey(app, "OLD"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(ResourceIds.expiredMessage), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ContentManager.hasExpiredContents(app));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        long until = System.currentTimeMillis() + 10000;
        while (ContentManager.hasExpiredContents(app) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(ContentManager.hasExpiredContents(app));
    }

    @Test
    public void aStoreItemIsMarkedReadAndOpensTheStore() throws Exception {
        insertBook("SHOP1", "2999/01/01 00:00:00", "item1");
        start();
        // Unread until opened.
        assertEquals(1, ContentManager.getContentsList(app, 0).length);

        desk.openBook(ContentManager.getByKey(app, "SHOP1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("jump://storeapp?url=item1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(0, ContentManager.getContentsList(app, 0).length);
    }

    /** A book with its limit; a store item (size code 8) also has the store address. */
    private void insertBook(String id, String limit, String storeItem) {
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + id + " title'");
        v.put("limit_date", "'" + limit + "'");
        if (storeItem != null) {
            v.put("protected", 8);
            v.put("synchronized", "'" + storeItem + "'");
        }
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /** Behind the time check: the libbsfw stand-in's store holds a verified time for this device. */
    private void storeVerifiedTime() throws Exception {
        int h = 0x811c9dc5;
        for (byte b : DeviceIdHelper.getDeviceId(app).getBytes("UTF-8")) {
            h ^= b & 0xff;
            h *= 16777619;
        }
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), String.format(".bsfw_vtime_%08x", h)));
        out.write((System.currentTimeMillis() / 1000 + " " + SystemClock.elapsedRealtime() / 1000).getBytes("UTF-8"));
        out.close();
    }
}
