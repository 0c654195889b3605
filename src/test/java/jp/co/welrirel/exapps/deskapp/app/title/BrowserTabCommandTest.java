package jp.co.welrirel.exapps.deskapp.app.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import jp.co.welrirel.exapps.deskapp.app.book.page.TitleCallbacks;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Jobs 3 and 6 on desk tab 1 (BrowserTab), from the desk's start: the tab's slot data reaches its
 * side list and grid; the tab bar's buttons reach them; and an item command from the grid goes as
 * event 13 to the tab bar, which runs operation 1 (add to favorites) on the tab's DataLoader slot.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabCommandTest {

    private Application app;
    private TabSprite tabs;
    private BrowserTab tab;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        ContentValues v = new ContentValues();
        v.put("contents_id", "'NEWBOOK'");
        v.put("limit_date", "'2999/01/01 00:00:00'");
        v.put("thumbnail_filepath", "'/sdcard/NEWBOOK.jpg'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, DeskApp.class.getName());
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
        tab.mainPanel.needsRefresh = false;
        loader.notifyListener(0);
        // the tab takes the data on the GL thread, before the events queued after it
        CountDownLatch taken = new CountDownLatch(1);
        tab.queueEvent(taken::countDown);
        assertTrue(taken.await(5, TimeUnit.SECONDS));
        assertEquals(1, call(field(tab.sidePanel, "itemList"), "getSprites"));
        assertTrue(tab.mainPanel.needsRefresh);
    }

    @Test
    public void tabBarButtonsReachTheGridAndTheSideList() throws Exception {
        // States 1/3: button A resumes the grid, which must place its items again; button B shows
        // the side list. Each button ends in stepAngle, which takes the tab back (onBack).
        tab.mainPanel.setAttribute(1, null); // as ItemActionHandler does when a book is selected
        tab.currentPage = new PageInfo(0, false); // and the book of its item menu, item 0 of slot 0
        tab.mainPanel.needsRefresh = false;
        tabs.onTabAButton();
        assertTrue(tab.mainPanelShown);
        assertTrue(tab.mainPanel.needsRefresh);
        assertFalse(tab.sidePanelShown);
        tabs.onTabBButton();
        assertTrue(tab.sidePanelShown);
        assertEquals(0, tab.getMode());
        // The buttons' favourite operations on the book end before the desk goes.
        ((Thread) field(tab.contentItem.getBookList(), "workerThread")).join(20000);
    }

    @Test
    public void gridCommandAddsTheBookToFavorites() throws Exception {
        DataLoader loader = tab.contentItem.getBookList();
        loader.reloadUnreadSet();
        DataSet unread = loader.getDataSet(0);
        assertEquals(1, unread.getSize());
        assertEquals(0, loader.getDataSet(3).getSize());

        // The grid's callback (TitleActions) gets an "add" on item 0 of slot 0.
        TitleCallbacks grid = (TitleCallbacks) field(tab.mainPanel, "callback");
        PageInfo page = new PageInfo(0, false, false, false, false);
        page.order = 0;
        grid.onMove(page);

        long until = System.currentTimeMillis() + 20000;
        while (loader.getDataSet(3).getSize() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(1, loader.getDataSet(3).getSize());
        assertEquals("NEWBOOK", loader.getDataSet(3).getItem(0).itemCode);
    }

    private static Object call(Object owner, String name) throws Exception {
        return owner.getClass().getMethod(name).invoke(owner);
    }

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
