package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.tab.group.TabGroupPart;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Desk tab 4 (the book board) from the desk's start: its piece list gets the favorites of the
 * board's slot through DataLoader, ToolItem and DeskListAdapter (job 5), and a tap on a piece runs
 * the open animation and ends in the board's event 9, which opens the book (jobs 4 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class BookBoardListTest {

    private Application app;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
    }

    @Test
    public void favoriteComesToThePieceListAndATapOpensIt() throws Exception {
        insertBook("B1", "Alpha 1");
        insertBook("B2", "Alpha 2");
        ContentInfo2 favorite = ContentManager.getByKey(app, "B2");
        assertNotNull(favorite);
        assertTrue(ContentManager.addFavorites(app, new ContentInfo2[] { favorite }));

        // The media scan of the first start has run.
        UpdateDB.setScanCompleted(true);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, DeskApp.class.getName());
        DeskApp desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();
        TabGroupPart shelf = (TabGroupPart) field(field(desk, "mRenderView"), "mShelf");
        TabSprite tabs = (TabSprite) field(shelf, "toolView");
        BookSprite board = (BookSprite) ((List<?>) tabs.pages).get(3);
        ListViewSprite list = board.getListView();

        // Job 5: the desk's loader fills slot 3 and the adapter makes one piece per favorite.
        shelf.showToolView();
        long until = System.currentTimeMillis() + 20000;
        while (list.getItemList().getSprites() == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        DeskListAdapter adapter = list.getItemList();
        assertEquals(1, adapter.getSprites());
        DisplayItem piece = adapter.getItem(0);
        assertEquals("B2", piece.dataItem.itemCode);
        assertEquals(0, adapter.getDataRange().getFirst());
        assertEquals(0, adapter.getDataRange().getLast());

        // Jobs 4 and 7: a tap through the input controller opens the piece on the book tab.
        tabs.selectedIndex = 3;
        list.getInputController().activateItem(0, DeskListViewInputController.ACTION_SET, false);
        assertEquals(ListViewSprite.STATE_OPENING, list.getState());
        assertEquals(0, list.getExpandedIndex());
        long time = 1000L;
        for (int i = 0; i <= PageAnimator.OPEN_DURATION / 50 + 2; i++) {
            list.animator.update(time);
            time += 50L;
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ListViewSprite.STATE_LIST, list.getState());
        assertTrue(desk.getAllDisable());
        Intent viewer = shadowOf(desk).getNextStartedActivity();
        assertNotNull(viewer);
        System.out.println("opened: " + viewer);
        assertSame(board, tabs.getSelectedPage());
    }

    private void insertBook(String id, String title) {
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + title + "'");
        v.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v));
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
