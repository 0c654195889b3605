package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.junit.experimental.categories.Category;
import jp.co.welrirel.NativeGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.SyncRig;
import jp.co.welrirel.bsfw.cmc.ExpiredPurgeTest;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewInputController;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.ListViewSprite;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.book.page.TitleGridView;
import jp.co.welrirel.exapps.deskapp.app.list.DeskListAdapter;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.stubs.gl.RecordingGL;
import jp.co.welrirel.ui.effect.ButtonWidget;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.ResourceIds;

/**
 * Desk-shell job 9 from the running desk: keys go to the activity's window as Android sends them,
 * and reach the card stack through DeskGLView, the renderer's parts and the tab carousel. A
 * two-finger pinch on the cards first (zoom start and end, events 3 true/false) must leave the
 * carousel taking keys; a tap on a card opens its book (job 16), and MENU on a card past its time
 * shows the out-of-time dialog. Taps and keys go the same way to the book board (tab 4) and to
 * tab 1's grid of subscription issues; tab 1's side list shows its books from the start. Events
 * queued for the GL thread run between the frames that the test draws, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeskMenuKeyTest.GLThread.class)
public class DeskMenuKeyTest {

    private ActivityController<DeskApp> controller;
    private DeskApp desk;
    private GLSurfaceView.Renderer renderer;
    private GL11 gl;
    /** B1 is also an issue of subscription S, the kind of book that the grids of tabs 1/2 list. */
    private boolean subscribed;
    /** B1's time limit. */
    private String limit = "2999/01/01 00:00:00";

    @Test
    public void menuKeyAfterAPinchOpensTheCardMenu() throws Exception {
        // The card stack (tab 3) was the open tab when the desk was left.
        startDesk(2, false);
        assertTrue(desk.mRenderView.hasFocus());

        // A pinch on the cards, then D-pad focus on the first card and MENU.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 1);
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2);
        touch(t, MotionEvent.ACTION_UP, 1);
        frames(15);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);

        OverlayView overlay = (OverlayView) DeskAppTest.field(DeskAppTest.field(desk.mRenderView, "mShelf"), "toolbar");
        assertEquals(OverlayView.STATE_1, overlay.getState());
        // The card's option menu is on screen, in its own window over the desk.
        View menu = (View) DeskAppTest.field(DeskAppTest.field(overlay, "optionMenu"), "decorView");
        assertTrue(menu.isAttachedToWindow());
    }

    /** Job 16: a tap on B1's card (tab 3) opens it in the viewer; the desk decodes its art, so under NATIVE graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Category(NativeGraphics.class)
    public void aTapOnACardOpensItsBook() throws Exception {
        startDesk(2, false);
        tap(240, 372);
        frames(10);
        viewerOpens(null, "B1");
    }

    /**
     * The MENU key on a card whose book is past its time, on a verified time, runs the table's
     * expiry check: the out-of-time dialog shows and nothing opens.
     */
    @Test
    public void theMenuKeyOnACardPastItsTimeShowsTheOutOfTimeDialog() throws Exception {
        limit = "2000/01/01 00:00:00";
        startDesk(2, false);
        // Behind the time check: the stand-in's store holds a verified time for this device, from
        // now on (the frames of the desk's start run the uptime ahead of the clock).
        ExpiredPurgeTest.storeVerifiedTime(RuntimeEnvironment.getApplication());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);
        // The load's progress dialog may come later, so the shown dialogs are searched.
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d instanceof AlertDialog && d.isShowing() && desk.getString(ResourceIds.openErrorMessage)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        DeskUtil.dismissDialog();
        assertTrue(shown);
        assertNull(shadowOf(desk).getNextStartedActivity());
    }

    /** The book board (tab 4) without favourites, an ordinary state: a tap on it is taken. */
    @Test
    public void aTapOnAnEmptyBookBoardIsTaken() throws Exception {
        startDesk(3, false);
        BookSprite board = (BookSprite) ((TabSprite) DeskAppTest.field(DeskAppTest.field(desk.mRenderView, "mShelf"), "toolView")).pages.get(3);
        assertEquals(0, board.getListView().getItemList().getSprites());

        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 1);
        touch(t, MotionEvent.ACTION_UP, 1);
        frames(5);
        assertEquals(ListViewSprite.STATE_LIST, board.getListView().getState());
    }

    /** A tap on B1's piece of the book board (tab 4, B1 a favourite) opens it in the viewer. */
    @Test
    public void aTapOnAPieceOfTheBookBoardOpensItsBook() throws Exception {
        startDesk(3, true);
        tapPiece("B1");
        viewerOpens(null, "B1");
    }

    /**
     * Issues 37.2 and 37.3: on the book board (favourites B1 and N1), after B1's item menu closes by
     * BACK, Details, Share or Find series, a tap on B1's piece opens it; its item 4 takes B1 off the
     * board (the book stays), and a tap on the piece left opens N1.
     */
    @Test
    public void afterTheBoardsItemMenuClosesATapOnAPieceOpensIt() throws Exception {
        startDesk(3, true, "N1");
        for (String close : new String[] { "back", "details", "share", "find" }) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            key(KeyEvent.KEYCODE_MENU);
            closeMenu(close);
            tapPiece("B1");
            viewerOpens(close, "B1");
            back();
        }
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);
        favoriteItem(4, 1);
        tapPiece("N1");
        viewerOpens("item 4", "N1");
    }

    /**
     * Issue 83.10: B1's Details from its item menu on the book board, then a tap on the detail's
     * Desk button: the detail leaves the window and the desk no longer counts it as shown.
     */
    @Test
    public void theDetailsDeskButtonClosesTheDetail() throws Exception {
        startDesk(3, true);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);
        tapMenuItem(0);
        frames(10);
        ViewGroup detail = (ViewGroup) DeskAppTest.field(desk, "mBookDetalView");
        assertTrue(desk.mBookDetailIsShow);
        ViewGroup body = (ViewGroup) detail.getChildAt(0);
        View deskButton = body.getChildAt(body.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        deskButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        deskButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        frames(10);
        assertFalse(detail.isAttachedToWindow());
        assertFalse(desk.mBookDetailIsShow);
    }

    /**
     * Issues 37.3 and 37.4: on the card stack, item 3 of B1's item menu makes B1 a favourite, and
     * the book board shows it; the card's menu then offers item 4, which takes B1 off the board.
     */
    @Test
    public void theCardsFavoriteItemsPutTheBookOnTheBoardAndTakeItOff() throws Exception {
        startDesk(2, false);
        favoriteOnAndOff(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /** Issue 37.3: the same on tab 1's woken grid. */
    @Test
    public void theGridsFavoriteItemsPutTheBookOnTheBoardAndTakeItOff() throws Exception {
        wakeTab1sGrid();
        favoriteOnAndOff(KeyEvent.KEYCODE_DPAD_UP);
    }

    /** Tab 1's side list shows the three books, each at its slot, with their titles. */
    @Test
    public void theSideListOfTab1ShowsItsBooksWithTheirTitles() throws Exception {
        startDesk(0, false, "N1", "N2");
        Object list = DeskAppTest.field(tabs().pages.get(0), "sidePanel");
        DeskListAdapter items = (DeskListAdapter) DeskAppTest.field(list, "itemList");
        DeskListViewLayout layout = (DeskListViewLayout) DeskAppTest.field(list, "layout");

        assertEquals(3, items.getSprites());
        Point3 slot = new Point3();
        for (int i = 0; i < 3; i++) {
            layout.getItemPosition(i, slot);
            assertEquals(slot.y, items.getItem(i).getPosition().y, 0.01f);
            assertTrue("title " + i + " shows", items.getItem(i).getTitle().isLoaded());
        }
    }

    /**
     * Issue 37.1: a long press on each of two titles of tab 1's side list in turn opens the item
     * menu for that title, before and after a return to the desk.
     */
    @Test
    public void aLongPressOnEachSideListTitleOpensItsItemMenuBeforeAndAfterAReturn() throws Exception {
        startDesk(0, false, "N1");
        Object list = DeskAppTest.field(tabs().pages.get(0), "sidePanel");
        int[][] at = { title(list, 0), title(list, 1) };
        String[] books = { "B1", "N1" };
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 2; i++) {
                longPress(at[i][0], at[i][1]);
                assertEquals(books[i], OverlayView.STATE_1, overlay().getState());
                assertTrue(books[i], menuWindow().isAttachedToWindow());
                closeMenu("details", books[i]);
            }
            back();
        }
    }

    /**
     * Issue 37.5: the books that a return to the desk reloads reach the side list on the GL thread,
     * between frames: until the next frame the list keeps the titles that the last one drew.
     */
    @Test
    public void theSideListTakesReloadedBooksBetweenFrames() throws Exception {
        startDesk(0, false, "N1");
        DeskListAdapter items = (DeskListAdapter) DeskAppTest.field(DeskAppTest.field(tabs().pages.get(0), "sidePanel"), "itemList");
        Object drawn = items.getItem(0);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loaded();
        assertSame(drawn, items.getItem(0));
        frames(1);
        assertNotSame(drawn, items.getItem(0));
    }

    /**
     * On tab 1, B1 an issue of a subscription: a press on the page wakes its grid, and a tap on
     * B1's cell there opens it in the viewer.
     */
    @Test
    public void aTapOnABookOfTab1sGridOpensItInTheViewer() throws Exception {
        TitleGridView grid = wakeTab1sGrid();
        int[] at = cell(grid, 0);

        tap(at[0], at[1]);
        frames(15);

        viewerOpens(null, "B1");
    }

    /**
     * Issue 31.1: on the book board, a D-pad key focuses B1's piece and MENU opens its item menu; it
     * closes (BACK; Details of B1, then BACK on the detail; BACK) and opens again, three times in a row.
     */
    @Test
    public void theBoardsItemMenuOpensThreeTimesInARow() throws Exception {
        startDesk(3, true);
        menuOpensThreeTimes(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /** Issue 31.1: the same on tab 1's woken grid. */
    @Test
    public void theGridsItemMenuOpensThreeTimesInARow() throws Exception {
        wakeTab1sGrid();
        menuOpensThreeTimes(KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * Issue 31.2: on tab 1's grid (B1 and N1), after B1's item menu closes by BACK, Details, Share or
     * Find series, a tap on N1 opens it; after BACK the bottom bar's Tools button starts the tools.
     */
    @Test
    public void afterTheGridsItemMenuClosesATapOnAnotherBookOpensIt() throws Exception {
        TitleGridView grid = wakeTab1sGrid("N1");
        int[] n1 = cell(grid, 1);
        for (String close : new String[] { "back", "details", "share", "find" }) {
            key(KeyEvent.KEYCODE_DPAD_UP);
            key(KeyEvent.KEYCODE_MENU);
            closeMenu(close);
            if (close.equals("back")) {
                ButtonWidget tools = ((ButtonWidget[]) DeskAppTest.field(overlay(), "buttons"))[2];
                tap(tools.getLeft() + tools.getWidth() / 2, tools.getTop() + tools.getHeight() / 2);
                frames(5);
                assertEquals("false", shadowOf(desk).getNextStartedActivity().getStringExtra("VerCheck"));
                back();
            }
            tap(n1[0], n1[1]);
            frames(15);
            viewerOpens(close, "N1");
            back();
        }
    }

    /**
     * Signed in on a listed model with one read book B1 (a favourite if asked, an issue of S if
     * subscribed is set) and the given unread books (favourites too if asked), the desk starts on
     * the given tab as the tab left last, with the GL host's surface, and runs frames until the
     * shelves are loaded.
     */
    private void startDesk(int tab, boolean favorite, String... unread) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncRig.plainDevice(app);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        UpdateDB.setScanCompleted(true);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("series", "'Alpha'");
        book.put("limit_date", "'" + limit + "'");
        book.put("lastsub_date", "'2026/01/01 00:00:00'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        for (String id : unread) {
            book.put("contents_id", "'" + id + "'");
            book.put("title", "'Title " + id + "'");
            book.remove("lastsub_date");
            assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        }
        if (favorite) {
            // B1, the favourite added last, comes first on the book board.
            for (String id : unread) {
                assertTrue(ContentManager.addFavorites(app, new ContentInfo2[] { ContentManager.getByKey(app, id) }));
            }
            assertTrue(ContentManager.addFavorites(app, new ContentInfo2[] { ContentManager.getByKey(app, "B1") }));
        }
        if (subscribed) {
            ContentValues issue = new ContentValues();
            issue.put("parent_id", "'S'");
            issue.put("contents_id", "'B1'");
            assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "subscript"), issue));
            for (String id : unread) {
                issue.put("contents_id", "'" + id + "'");
                assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "subscript"), issue));
            }
        }
        app.getSharedPreferences(DeskApp.PREF_FILE_NAME, 0).edit().putInt("openTapId", tab).commit();
        // Behind the device and login checks: a listed model with an activated account.
        ShadowBuild.setModel("PLACEHOLDER-MODEL-1");
        SyncRig.activated(app, null);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, DeskApp.class.getName());
        controller = Robolectric.buildActivity(DeskApp.class, intent).setup();
        desk = controller.get();
        renderer = (GLSurfaceView.Renderer) DeskAppTest.field(desk.mRenderView, "mRenderer");
        gl = RecordingGL.create(new RecordingGL());
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 744);
        long until = System.currentTimeMillis() + 20000;
        while ((desk.getAllDisable() || DeskAppTest.shelf(desk, 2).getSize() == 0) && System.currentTimeMillis() < until) {
            frames(2);
        }
        loaded();
        frames(15);
    }

    /** The desk on tab 1, B1 and the given books issues of S; a press on the page wakes its grid. */
    private TitleGridView wakeTab1sGrid(String... unread) throws Exception {
        subscribed = true;
        startDesk(0, false, unread);
        tap(240, 100);
        frames(5);
        return (TitleGridView) DeskAppTest.field(tabs().pages.get(0), "mainPanel");
    }

    /** Waits in real time, at most 20 s, until the loader's thread has run the tasks given to it. */
    private void loaded() throws Exception {
        Thread worker = (Thread) DeskAppTest.field(DeskAppTest.field(tabs(), "owner"), "workerThread");
        if (worker != null) {
            worker.join(20000);
        }
    }

    private TabSprite tabs() throws Exception {
        return (TabSprite) DeskAppTest.field(DeskAppTest.field(desk.mRenderView, "mShelf"), "toolView");
    }

    private OverlayView overlay() throws Exception {
        return (OverlayView) DeskAppTest.field(DeskAppTest.field(desk.mRenderView, "mShelf"), "toolbar");
    }

    /** The item menu's own window. */
    private View menuWindow() throws Exception {
        return (View) DeskAppTest.field(DeskAppTest.field(overlay(), "optionMenu"), "decorView");
    }

    /** Three times: the D-pad key and MENU open the item menu, which then closes. */
    private void menuOpensThreeTimes(int dpad) throws Exception {
        for (String close : new String[] { "back", "details", "back" }) {
            key(dpad);
            key(KeyEvent.KEYCODE_MENU);
            View menu = menuWindow();
            assertEquals(OverlayView.STATE_1, overlay().getState());
            assertTrue(close, menu.isAttachedToWindow());
            closeMenu(close);
            assertFalse(menu.isAttachedToWindow());
        }
    }

    /**
     * Closes the open item menu as a user does: BACK on its window, or a tap on Details (BACK on
     * the detail then closes it), Share or Find series.
     */
    private void closeMenu(String how) throws Exception {
        closeMenu(how, "B1");
    }

    /** The same for the item menu of the given book. */
    private void closeMenu(String how, String book) throws Exception {
        if (how.equals("back")) {
            windowKey(menuWindow(), KeyEvent.KEYCODE_BACK);
            return;
        }
        tapMenuItem(how.equals("details") ? 0 : how.equals("share") ? 9 : 10);
        frames(10);
        if (how.equals("details")) {
            assertTrue(desk.mBookDetailIsShow);
            // the detail of the book under focus
            assertEquals(book, ((DataItem) DeskAppTest.field(DeskAppTest.field(desk, "mBookDetalView"), "dataItem")).itemCode);
            windowKey((View) DeskAppTest.field(desk, "mBookDetalView"), KeyEvent.KEYCODE_BACK);
        } else {
            // the share chooser or the search screen
            assertNotNull(how, shadowOf(desk).getNextStartedActivity());
            back();
        }
    }

    /**
     * D-pad focus and MENU open B1's item menu, whose item 3 (Add to favourites) puts B1 on the
     * book board; opened again, its item 4 (Remove from favourites) takes B1 off.
     */
    private void favoriteOnAndOff(int dpad) throws Exception {
        for (int item = 3; item <= 4; item++) {
            key(dpad);
            key(KeyEvent.KEYCODE_MENU);
            favoriteItem(item, item == 3 ? 1 : 0);
        }
    }

    /**
     * A tap on the open menu's item 3 or 4, shown with its label. The loader's change reaches the
     * book board between frames: after the reload the board keeps the pieces that the last frame
     * drew, and the next frame holds the given number. B1 is then a favourite after item 3, not
     * after item 4, and stays a book.
     */
    private void favoriteItem(int item, int pieces) throws Exception {
        OptionMenuItem shown = ((OptionMenu) DeskAppTest.field(overlay(), "optionMenu")).getItem(item);
        assertNotNull("item " + item + " is offered", shown);
        assertEquals(item == 3 ? "Add to favourites" : "Remove from favourites", shown.getText());
        ListViewSprite board = ((BookSprite) tabs().pages.get(3)).getListView();
        int drawn = board.getItemList().getSprites();
        tapMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        loaded();
        assertEquals(drawn, board.getItemList().getSprites());
        frames(1);
        assertEquals(pieces, board.getItemList().getSprites());
        frames(10);
        assertEquals(pieces, board.getItemList().getSprites());
        ContentInfo2 b1 = ContentManager.getByKey(RuntimeEnvironment.getApplication(), "B1");
        assertNotNull(b1);
        assertEquals(item == 3, b1.getCount() > 0);
    }

    /** A tap on the icon of the item menu's item. */
    private void tapMenuItem(int item) throws Exception {
        View icon = (View) DeskAppTest.field(DeskAppTest.field(
                ((OptionMenu) DeskAppTest.field(overlay(), "optionMenu")).getItem(item), "view"), "iconView");
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Back on the desk from another screen. */
    private void back() throws Exception {
        controller.pause().resume();
        frames(10);
    }

    /** Down and up of a key on another window of the desk (item menu, book detail), then frames. */
    private void windowKey(View window, int code) throws Exception {
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        frames(10);
    }

    /** A point inside the grid cell of the item at index, found by the grid's own hit test. */
    private static int[] cell(TitleGridView grid, int index) {
        for (int y = 0; y < 744; y += 4) {
            for (int x = 0; x < 480; x += 4) {
                if (grid.resolveIndex(x, y) == index) {
                    return new int[] { x + 4, y + 4 };
                }
            }
        }
        throw new AssertionError("cell " + index + " is not on the screen");
    }

    /** The middle of the side-list title at index, found by the list's own hit test. */
    private static int[] title(Object list, int index) throws Exception {
        DeskListViewInputController input = (DeskListViewInputController) DeskAppTest.field(list, "inputController");
        int sx = 0, sy = 0, n = 0;
        for (int y = 0; y < 744; y += 4) {
            for (int x = 0; x < 480; x += 4) {
                if (input.indexAt(x, y) == index) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        if (n == 0) {
            throw new AssertionError("title " + index + " is not on the screen");
        }
        return new int[] { sx / n, sy / n };
    }

    /** The viewer was started for the book. */
    private void viewerOpens(String step, String contentId) {
        Intent viewer = shadowOf(desk).getNextStartedActivity();
        assertNotNull(step, viewer);
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer.getComponent().getClassName());
        assertEquals(contentId, viewer.getStringExtra("ContentID"));
    }

    /** A tap on the book's piece of the book board (tab 4), then the frames of its opening. */
    private void tapPiece(String id) throws Exception {
        ListViewSprite list = ((BookSprite) tabs().pages.get(3)).getListView();
        int index = 0;
        while (!id.equals(list.getItemList().getItem(index).dataItem.itemCode)) {
            index++;
        }
        Point3 piece = list.getItemList().getItem(index).getPosition();
        tap(piece.x + list.getViewCamera().viewWidth / 2, piece.y + list.getViewCamera().viewHeight / 2);
        frames(15);
    }

    /** One finger down and up at the point, through the activity's window, as a tap. */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One finger held at the point through the activity's window until a long press, then up. */
    private void longPress(float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(8);
        desk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        frames(10);
    }

    private void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ((GLThread) Shadow.extract(desk.mRenderView)).runEvents();
            renderer.onDrawFrame(gl);
        }
    }

    /** Fingers at (200,300) and (280,380), through the activity's window to the GL view. */
    private void touch(long downTime, int action, int fingers) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + 80 * i;
            at[i].y = 300 + 80 * i;
        }
        desk.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Down and up through the activity's window to the focused view, then the frames between. */
    private void key(int code) throws Exception {
        long t = SystemClock.uptimeMillis();
        desk.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        desk.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        frames(10);
    }

    /**
     * The GL thread as a device runs it: events queued on the GL view wait for the next frame and
     * run before it on the thread that draws.
     */
    @Implements(GLSurfaceView.class)
    public static class GLThread extends ShadowGLSurfaceView {
        private final ArrayList<Runnable> events = new ArrayList<Runnable>();

        @Implementation
        protected void queueEvent(Runnable event) {
            synchronized (events) {
                events.add(event);
            }
        }

        void runEvents() {
            ArrayList<Runnable> queued;
            synchronized (events) {
                queued = new ArrayList<Runnable>(events);
                events.clear();
            }
            for (Runnable event : queued) {
                event.run();
            }
        }
    }

    /**
     * On tab 1's woken grid (B1 and seven more issues of S, more than one row), DOWN from B1's cell
     * moves the focus to the book in the cell below it, and ENTER opens that book in the viewer.
     */
    @Test
    public void downOnTab1sGridFocusesTheBookBelowAndEnterOpensIt() throws Exception {
        TitleGridView grid = wakeTab1sGrid("N1", "N2", "N3", "N4", "N5", "N6", "N7");
        int below = 1;
        while (cell(grid, below)[1] == cell(grid, 0)[1]) {
            below++;
        }
        String book = ((jp.co.welrirel.exapps.deskapp.app.book.page.ItemProvider) DeskAppTest.field(grid, "pageStore"))
                .getItem(below).dataItem.itemCode;

        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        frames(15);

        viewerOpens(null, book);
    }
}
