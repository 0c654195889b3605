package jp.co.welrirel.exapps.deskapp.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Desk-tabs job 9, DeskUtil as the desk opens a book (DeskApp.openBook): a store item (size code 8)
 * is marked read (updateLastSubDate) and opens the store. (A book past its limit on trusted time gets
 * the delete dialog instead of the viewer: DeskAppTest, by a tap on its card.)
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
}
