/*
 * Checks that a data change from the first tab's loader reaches that tab's side list and grid.
 * setUp inserts one in-time book and marks the media scan done. It creates DeskApp with create
 * only and reaches the tab pager and tab 0 by reflection. The test reloads the unread set, clears
 * the grid's refresh flag and notifies slot 0. It then waits on a latch queued behind the
 * notification before reading the side list.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Job 3 on desk tab 1 (BrowserTab), from the desk's start: the tab's slot data reaches its side
 * list and grid. (Job 6, the grid's item commands, runs through the window in DeskMenuKeyTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabCommandTest {

    private Application app;
    private TabSprite tabs;
    private BrowserTab tab;

    @Before
    public void setUp() throws Exception {
        // Storage state, the Android id and storage stats are set before the desk is created, so
        // its start-up sees them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        ContentValues v = new ContentValues();
        // The one row the side list should show, with a limit far in the future.
        v.put("contents_id", "'NEWBOOK'");
        v.put("limit_date", "'2999/01/01 00:00:00'");
        v.put("thumbnail_filepath", "'/sdcard/NEWBOOK.jpg'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, DeskApp.class.getName());
        // create only: the desk is neither started nor resumed, which is enough to build the tab
        // views used here.
        DeskApp desk = Robolectric.buildActivity(DeskApp.class, intent).create().get();
        // DeskGLView -> TabGroupPart -> TabSprite -> tab 1
        tabs = (TabSprite) field(field(field(desk, "mRenderView"), "mShelf"), "toolView");
        tab = (BrowserTab) tabs.pages.get(0);
        tabs.selectedIndex = 0;
    }

    @Test
    public void slotDataReachesTheSideListAndTheGrid() throws Exception {
        // Job 3: the tab's ContentItem (DataLoader slot 0) hands a data change to the tab, which
        // refreshes its side list and grid.
        DataLoader loader = tab.contentItem.getBookList();
        loader.reloadUnreadSet();
        // Cleared first, so finding it true afterwards shows the notification set it.
        tab.mainPanel.needsRefresh = false;
        loader.notifyListener(0);
        // the tab takes the data on the GL thread, before the events queued after it
        CountDownLatch taken = new CountDownLatch(1);
        tab.queueEvent(taken::countDown);
        // await waits at most five seconds, and a false result fails the test instead of hanging
        // it.
        assertTrue(taken.await(5, TimeUnit.SECONDS));
        // 1 is the single inserted book, read through getSprites by reflection.
        assertEquals(1, call(field(tab.sidePanel, "itemList"), "getSprites"));
        assertTrue(tab.mainPanel.needsRefresh);
    }

    /**
     * Invokes a public no-argument method by name and returns its result, boxed for primitives.
     */
    private static Object call(Object owner, String name) throws Exception {
        return owner.getClass().getMethod(name).invoke(owner);
    }

    /**
     * Walks from the owner's class up through its superclasses; the first class that declares the
     * name supplies the value, and running out of classes throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
