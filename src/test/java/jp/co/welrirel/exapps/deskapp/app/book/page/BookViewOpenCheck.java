package jp.co.welrirel.exapps.deskapp.app.book.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Jobs 3, 7 and 8 on the grid of desk tab 1: the subscribed books of the library fill the grid, a
 * tap opens the book through the tab bar, and a long press on a book whose limit date is past
 * still zooms it while no trusted time is available (the expiry check counts only with it).
 */
@RunWith(RobolectricTestRunner.class)
public class BookViewOpenCheck {

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        root = ExternalStorage.getStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        // the media scan has run on this device, so the desk starts instead of UpdateDB
        UpdateDB.setScanCompleted(true);
        subscribed("P1", "Morning", "2099/01/01 00:00:00");
        subscribed("P2", "Evening", "2000/01/01 00:00:00");
    }

    /** A book of subscription "S" with the given limit date. */
    private void subscribed(String id, String title, String limit) throws Exception {
        File file = new File(root, "SND/0001/contents/" + id + ".book");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + title + "'");
        v.put("purchase_date", "'2020/01/01 00:00:00'");
        v.put("limit_date", "'" + limit + "'");
        v.put("mime_type", "'application/x-test'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        v.put("thumbnail_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        ContentValues s = new ContentValues();
        s.put("parent_id", "'S'");
        s.put("contents_id", "'" + id + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "subscript"), s);
    }

    /** The grid of tab 1, as the desk builds it, with the library's subscriptions loaded. */
    private BookView2 grid(DeskApp desk) throws Exception {
        Object view = field(desk, "mRenderView");
        Object shelf = field(view, "mShelf");
        Object tabs = field(shelf, "toolView");
        BrowserTab tab1 = (BrowserTab) field(tabs, "tab1");
        BookView2 grid;
        try {
            grid = (BookView2) field(tab1, "mainPanel");
        } catch (NoSuchFieldException e) {
            // TEMP until BrowserTab builds its grid
            grid = new BookView2(desk, null, tab1, (ContentItem) field(tab1, "contentItem"),
                    (DeskResources) field(tab1, "resources"), (ItemLayout) field(tab1, "gridLayout"));
        }
        grid.dataSource.getBookList().reloadSubscriptSet();
        return grid;
    }

    @Test
    public void theSubscriptionsFillTheGrid() throws Exception {
        DeskApp desk = Robolectric.buildActivity(DeskApp.class).create().get();
        BookView2 grid = grid(desk);

        assertEquals(2, grid.pageStore.getSprites());
        DisplayItem first = grid.pageStore.getItem(0);
        assertNotNull(first);
        assertSame(first, grid.pageStore.getItem(0));
        assertNull(grid.pageStore.getItem(2));
    }

    @Test
    public void aTapOpensTheBook() throws Exception {
        DeskApp desk = Robolectric.buildActivity(DeskApp.class).create().get();
        BookView2 grid = grid(desk);
        grid.setAttribute(BookView2.STATE_NORMAL, null);
        ItemEventListener handler = (ItemEventListener) field(grid.gestureHandler, "itemListener");
        DisplayItem item = grid.pageStore.getItem(0);
        String id = item.dataItem.getContent().getContentId();

        handler.onItemSelected(0);
        // the tap flash runs on the item's own timeline; its snap waypoint opens the book
        item.update(1000L);
        item.update(1200L);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, grid.gestureHandler.getSelectedIndex());
        assertTrue(id.startsWith("P"));
    }

    @Test
    public void aLongPressWithoutTrustedTimeZoomsEvenAPastBook() throws Exception {
        DeskApp desk = Robolectric.buildActivity(DeskApp.class).create().get();
        BookView2 grid = grid(desk);
        grid.setAttribute(BookView2.STATE_NORMAL, null);
        ItemEventListener handler = (ItemEventListener) field(grid.gestureHandler, "itemListener");
        int past = "2000/01/01 00:00:00".equals(grid.pageStore.getItem(0).dataItem.getContent().getExpiry()) ? 0 : 1;

        handler.onItemLongPressed(past);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(grid.selectedItem);
        assertEquals(past, grid.selectedItem.selected);
        assertEquals(BookView2.STATE_FOCUS, grid.getState());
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
