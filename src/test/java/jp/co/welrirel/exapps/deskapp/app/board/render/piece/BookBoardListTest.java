/*
 * Drives the book board of a launched DeskApp, reaching its private parts by reflection. setUp
 * mounts external storage with registered space and a fixed Android id. Each test then inserts
 * books through the content provider, marks one as a favorite, launches the desk, selects tab
 * index 3 and idles until the board's list has a sprite. tap replays the open animation by feeding
 * the animator times, and the assertions read list state, started intents, the overlay and shown
 * dialogs.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import static org.junit.Assert.assertEquals;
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
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.app.tab.group.TabGroupPart;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.updatedb.UpdateDB;

/**
 * Desk tab 4 (the book board) from the desk's start: its piece list gets the favorites of the
 * board's slot through DataLoader, ToolItem and DeskListAdapter (job 5), and a tap on a piece runs
 * the open animation, whose waypoints drive the board's ModeEventHandler, and ends in the board's
 * event 9, which opens the book (jobs 4 and 7). A long press shows the piece's menu on the
 * overlay (event 10); a book past its time opens the out-of-time dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookBoardListTest {

    private Application app;
    private DeskApp desk;
    /**
     * Set by startDeskWithFavorite, which each test calls before using these fields.
     */
    private BookSprite board;
    private ListViewSprite list;
    private OverlayView overlay;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID means anything derived from it is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // setContext comes before getStorageDirectory, which the next line and insertBook use.
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
    }

    @Test
    public void favoriteComesToThePieceListAndATapOpensIt() throws Exception {
        startDeskWithFavorite("2999/01/01 00:00:00");
        DeskListAdapter adapter = list.getItemList();
        assertEquals(1, adapter.getSprites());
        assertEquals("B2", adapter.getItem(0).dataItem.itemCode);
        // One item in the range, B2, even though B1 was also inserted.
        assertEquals(0, adapter.getDataRange().getLast());

        tap(0);

        assertEquals(ListViewSprite.STATE_LIST, list.getState());
        assertEquals(0, list.getExpandedIndex());
        assertTrue(desk.getAllDisable());
        Intent viewer = shadowOf(desk).getNextStartedActivity();
        assertNotNull(viewer);
        assertTrue(viewer.getComponent().getClassName().endsWith("ViewWrapperActivity"));
        assertTrue(overlay.isShown());
    }

    @Test
    public void aLongPressShowsThePieceMenuOnTheOverlay() throws Exception {
        startDeskWithFavorite("2999/01/01 00:00:00");

        // Calls the list directly, without the input controller that tap goes through.
        list.onItemLongPressed(0);

        assertEquals(ListViewSprite.STATE_MENU, list.getState());
        assertEquals("B2", board.getTitleText());
        assertEquals(OverlayView.STATE_1, overlay.getState());
        assertNull(shadowOf(desk).getNextStartedActivity());
    }

    @Test
    public void aFavoritePastItsTimeOpensTheOutOfTimeDialogInstead() throws Exception {
        // The stored time is written before the desk starts, so the limit check has a time to
        // compare with; the year-2000 limit is then past.
        storeVerifiedTime();
        startDeskWithFavorite("2000/01/01 00:00:00");

        tap(0);

        assertEquals(ListViewSprite.STATE_LIST, list.getState());
        // -1: no item is expanded when the dialog is shown instead.
        assertEquals(-1, list.getExpandedIndex());
        assertNull(shadowOf(desk).getNextStartedActivity());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Two books, B2 a favorite with the given time limit; the desk starts and loads its sets. */
    private void startDeskWithFavorite(String limit) throws Exception {
        // B1 is stored but not made a favorite, so only B2 should reach the list.
        insertBook("B1", "2999/01/01 00:00:00");
        insertBook("B2", limit);
        ContentInfo2 favorite = ContentManager.getByKey(app, "B2");
        // The assert stops the test here, before the desk starts, if the favorite was not added.
        assertTrue(ContentManager.addFavorites(app, new ContentInfo2[] { favorite }));

        // The media scan of the first start has run.
        UpdateDB.setScanCompleted(true);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app, DeskApp.class.getName());
        desk = Robolectric.buildActivity(DeskApp.class, intent).setup().get();
        // Reflection path to the board: the render view's mShelf, its toolView holding the pages,
        // page 3; the same group's toolbar is the overlay.
        TabGroupPart shelf = (TabGroupPart) field(field(desk, "mRenderView"), "mShelf");
        TabSprite tabs = (TabSprite) field(shelf, "toolView");
        board = (BookSprite) ((List<?>) tabs.pages).get(3);
        list = board.getListView();
        overlay = (OverlayView) field(shelf, "toolbar");
        // selectedIndex is set before showToolView so that the page shown is the board.
        tabs.selectedIndex = 3;
        shelf.showToolView();
        // Polls for up to 20 seconds, idling the main looper so posted results land and sleeping
        // 20 ms so worker threads can run; on timeout the list stays empty and the sprite-count
        // assert fails.
        long until = System.currentTimeMillis() + 20000;
        while (list.getItemList().getSprites() == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Dialogs shown during start-up are cleared, so a test's dialog count sees only its own.
        ShadowDialog.reset();
    }

    /** A tap through the input controller, then the open animation's frames. */
    private void tap(int index) {
        list.getInputController().activateItem(index, DeskListViewInputController.ACTION_SET, false);
        // Times run from 1000 in 50 ms steps to 100 ms past OPEN_DURATION, so the last frame and
        // end waypoint are reached: a 500 ms duration would feed 1000 to 1600.
        for (long time = 1000L; time <= 1000L + PageAnimator.OPEN_DURATION + 100L; time += 50L) {
            list.animator.update(time);
        }
        // Runs what the animation's end posted to the main thread, such as the start of the
        // viewer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void insertBook(String id, String limit) throws Exception {
        // The empty file gives the book's file and thumbnail paths a file that exists.
        File book = new File(ExternalStorage.getStorageDirectory(), id + ".xmdf");
        book.getParentFile().mkdirs();
        book.createNewFile();
        ContentValues v = new ContentValues();
        // Each string value carries its own single quotes; delete_flag is put as a number.
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'" + id + " title'");
        v.put("limit_date", "'" + limit + "'");
        v.put("contents_filepath", "'" + book.getAbsolutePath() + "'");
        v.put("thumbnail_filepath", "'" + book.getAbsolutePath() + "'");
        v.put("delete_flag", 0);
        // insert returns null when no row was stored, which the assert catches.
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v));
    }

    /** Behind the time check: the libbsfw stand-in's store holds a verified time for this device. */
    private void storeVerifiedTime() throws Exception {
        // 32-bit hash of the device id's UTF-8 bytes: each unsigned byte is xored in, then the
        // value is multiplied, with int overflow wrapping; %08x then prints a negative result as
        // its unsigned eight-digit hex form.
        int h = 0x811c9dc5;
        for (byte b : DeviceIdHelper.getDeviceId(app).getBytes("UTF-8")) {
            h ^= b & 0xff;
            h *= 16777619;
        }
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), String.format(".bsfw_vtime_%08x", h)));
        // Content: wall-clock time and time since boot, both in seconds, separated by a space.
        out.write((System.currentTimeMillis() / 1000 + " " + SystemClock.elapsedRealtime() / 1000).getBytes("UTF-8"));
        out.close();
    }

    /**
     * Looks for the named field on the owner's class, then on each superclass in turn; the first
     * declaration found wins, so a subclass field hides one with the same name above it.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }
}
