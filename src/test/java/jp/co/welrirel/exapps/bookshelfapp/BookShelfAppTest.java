package jp.co.welrirel.exapps.bookshelfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.uiparts.optionmenu.MenuItemView;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuView;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/**
 * Shelf jobs started as the desk starts BookShelfApp: by explicit intent with Mode and the
 * content id under the "" key, on a library written through the CMC provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class BookShelfAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        File root = ExternalStorage.getStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        insert("series", "series_id", "S1", "series", "Alpha Series");
        insert("contents", "contents_id", "B1", "title", "Alpha 1", "series_id", "S1", "author", "Port Office");
        insert("contents", "contents_id", "B2", "title", "Alpha 2", "series_id", "S1", "author", "Port Office");
    }

    /** Adds a row to a table of the CMC provider (also used by the secret switch test). */
    public static void insert(String table, String... pairs) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], "'" + pairs[i + 1] + "'");
        }
        if (!"series".equals(table)) {
            v.put("delete_flag", 0);
        }
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, table), v));
    }

    private static void await(BookshelfAdapter adapter, int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while ((adapter.items == null || adapter.items.length != count) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Waits until the first load has ended (its onPostExecute), as a user can act only then: its
     * loading dialog cannot be cancelled. Acting earlier starts a second load, and the first one's
     * late list display takes the layer's rows, so the second shows none.
     */
    public static void awaitFirstLoad(BookShelfApp shelf) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (shelf.mIsFirstInitList && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse("first load ended", shelf.mIsFirstInitList);
    }

    /** A tap, or with {@code longPress} a press held for a second, on the row at {@code position}, once the list is still. */
    static void press(ListView list, int position, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        press(list.getChildAt(position - list.getFirstVisiblePosition()), longPress ? 1000 : 50);
    }

    /** DOWN and, {@code hold} ms later, UP through the view's window at its drawn centre (also used by other tests). */
    public static void press(View v, long hold) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // a list's click follows its pressed look
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Down and up of a key through the window of the view. */
    public static void key(View window, int code) {
        long t = SystemClock.uptimeMillis();
        window.getRootView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        window.getRootView().dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the icon of the shown option menu item labelled {@code label}; one on the next sheet is reached by the menu's arrow. */
    public static void tapMenuItem(String label) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            window.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        }
        for (View text : found) {
            View icon = ((ViewGroup) text.getParent()).getChildAt(1), root = icon.getRootView();
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            if (label.equals(((TextView) text).getText().toString()) && icon.getParent().getParent() instanceof MenuItemView) {
                if (at[0] >= root.getWidth()) {
                    // the menu's right arrow, then the frames that slide the sheets
                    java.lang.reflect.Field arrow = OptionMenuView.class.getDeclaredField("rightArrow");
                    arrow.setAccessible(true);
                    press((View) arrow.get(((ViewGroup) root).getChildAt(0)), 50);
                    for (int i = 0; i < 2; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                    }
                }
                press(icon, 50);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static double contrast(int a, int b) {
        float x = Color.luminance(a), y = Color.luminance(b);
        return (Math.max(x, y) + .05) / (Math.min(x, y) + .05);
    }

    /** The highest contrast of a pixel drawn in the text's bounds on its window to its drawn background (its top left pixel). */
    static double drawnContrast(View text) {
        View root = text.getRootView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        double most = 1;
        for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
                most = Math.max(most, contrast(drawn.getPixel(x, y), drawn.getPixel(at[0], at[1])));
            }
        }
        return most;
    }

    private BookShelfApp startTitleList() throws InterruptedException {
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        BookShelfApp shelf = Robolectric.buildActivity(BookShelfApp.class, intent).setup().get();
        awaitFirstLoad(shelf);
        return shelf;
    }

    /** The title list, then a tap on the series: its books B1 and B2 on the second layer. */
    private BookShelfApp startSeries() throws InterruptedException {
        BookShelfApp shelf = startTitleList();
        await(shelf.getListViewAdapter(), 1);
        press(shelf.getListView(), 1, false);
        await(shelf.getListViewAdapter(), 2);
        return shelf;
    }

    @Test
    public void titleListShowsTheSeriesOfTheLibrary() throws Exception {
        BookShelfApp shelf = startTitleList();
        BookshelfAdapter adapter = shelf.getListViewAdapter();
        await(adapter, 1);
        assertEquals(1, adapter.items.length);
        BookshelfItem item = (BookshelfItem) adapter.items[0];
        assertEquals("Alpha Series", item.book.getTitle());
    }

    @Test
    public void aSeriesOpensItsBooksOnTheSecondLayer() throws Exception {
        BookShelfApp shelf = startSeries();
        BookshelfAdapter adapter = shelf.getListViewAdapter();
        assertEquals(2, adapter.items.length);
        assertEquals("B1", ((BookshelfItem) adapter.items[0]).book.getContentId());
        assertEquals("B2", ((BookshelfItem) adapter.items[1]).book.getContentId());
        assertEquals(2, shelf.mTabStateProcess.getTabState(shelf.mTabStateProcess.getCurrentTabId()).layer);
        // the slide to the second layer ends, and the shelf takes keys again
        for (int i = 0; i < 100 && shelf.isAnimationExecuting(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(shelf.isAnimationExecuting());
        // BACK to the series: a series row shows its title only, not the lines of a book row it reuses
        key(shelf.getListView(), KeyEvent.KEYCODE_BACK);
        await(adapter, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShelfItemHolder row = (ShelfItemHolder) shelf.getListView().getChildAt(1 - shelf.getListView().getFirstVisiblePosition()).getTag();
        assertEquals("Alpha Series", row.titleText.getText().toString());
        assertEquals("", row.authorText.getText().toString() + row.dateText.getText());
    }

    /** The Tags tab's new/unread entry lists the unread books, not the (empty) favourites. */
    @Test
    public void newUnreadEntryOfTheTagsTabListsTheUnreadBooks() throws Exception {
        BookShelfApp shelf = startTitleList();
        await(shelf.getListViewAdapter(), 1);
        ArrayList<View> tab = new ArrayList<View>();
        shelf.getWindow().getDecorView().findViewsWithText(tab, app.getString(ResourceIds.otherTabLabel), View.FIND_VIEWS_WITH_TEXT);
        press(tab.get(0), 50);
        await(shelf.getListViewAdapter(), 2);
        press(shelf.getListView(), 2, false);
        await(shelf.getListViewAdapter(), 2);
        Object[] items = shelf.getListViewAdapter().items;
        assertEquals(2, items.length);
        assertTrue(items[0] instanceof BookshelfItem);
    }

    private int tagRows(String contentId) {
        Cursor[] c = CmcResolver.queryPrimary(app.getContentResolver(), "contentstag", null,
                "tbl_contents.contents_id='" + contentId + "'", null);
        int n = c[0].getCount();
        c[0].close();
        return n;
    }

    /** Job 7: the long-press menu's favourite entry sets the stored book's favourite, and then clears it. */
    @Test
    public void favouriteIsSetAndClearedOnTheStoredBook() throws Exception {
        BookShelfApp shelf = startSeries();
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuAddFavorite));
        assertTrue(((BookshelfItem) shelf.getListViewAdapter().items[0]).selected);
        assertEquals(1, tagRows("B1"));
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuRemoveFavorite));
        assertFalse(((BookshelfItem) shelf.getListViewAdapter().items[0]).selected);
        assertEquals(0, tagRows("B1"));
    }

    /** Job 4: a tap on the search field, the word typed as keys, a tap on the search button. */
    @Test
    public void searchListsTheBooksWhoseTitleHoldsTheWord() throws Exception {
        BookShelfApp shelf = startTitleList();
        BookshelfAdapter adapter = shelf.getListViewAdapter();
        await(adapter, 1);
        press(shelf.mSearchText, 50);
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Alpha 2".toCharArray())) {
            shelf.mSearchText.getRootView().dispatchKeyEvent(e);
        }
        press(shelf.findViewById(ViewIds.searchButton), 50);
        long until = System.currentTimeMillis() + 20000;
        while (!(adapter.items != null && adapter.items.length == 1 && adapter.items[0] instanceof BookshelfItem
                && "B2".equals(((BookshelfItem) adapter.items[0]).book.getContentId())) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("B2", ((BookshelfItem) adapter.items[0]).book.getContentId());
        assertEquals(2, shelf.mTabStateProcess.getTabState(shelf.mTabStateProcess.getCurrentTabId()).layoutId);
    }

    /** Job 9: the long-press menu's delete entry and OK on its confirmation. */
    @Test
    public void deletingABookTakesItOffTheShelfAndTheLibrary() throws Exception {
        BookShelfApp shelf = startSeries();
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuDelete));
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), 50);
        await(shelf.getListViewAdapter(), 1);
        assertEquals("B2", ((BookshelfItem) shelf.getListViewAdapter().items[0]).book.getContentId());
        assertNull(ContentManager.getByKey(app, "B1"));
        assertNotNull(ContentManager.getByKey(app, "B2"));
    }

    @Test
    public void aBookOpensInTheViewerWrapperAndModeBackReturnsToItsLayer() throws Exception {
        Intent first = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        ActivityController<BookShelfApp> controller = Robolectric.buildActivity(BookShelfApp.class, first).setup();
        BookShelfApp shelf = controller.get();
        awaitFirstLoad(shelf);
        await(shelf.getListViewAdapter(), 1);
        press(shelf.getListView(), 1, false);
        await(shelf.getListViewAdapter(), 2);
        press(shelf.getListView(), 1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity", viewer.getComponent().getClassName());
        assertEquals("B1", viewer.getStringExtra("ContentID"));
        assertEquals("back", viewer.getStringExtra("Mode"));
        controller.pause().stop().destroy();

        Intent back = new Intent(app, BookShelfApp.class).putExtra("Mode", "back").putExtra("", "");
        BookShelfApp again = Robolectric.buildActivity(BookShelfApp.class, back).setup().get();
        await(again.getListViewAdapter(), 2);
        assertEquals(2, again.getListViewAdapter().items.length);
        assertEquals(2, again.mTabStateProcess.getTabState(again.mTabStateProcess.getCurrentTabId()).layer);
    }

    /** Job 3: a tap on the title bar's return button, whose word reads on its drawn blue (4.5:1). */
    @Test
    public void theReturnButtonStartsTheDeskByName() throws Exception {
        BookShelfApp shelf = startTitleList();
        await(shelf.getListViewAdapter(), 1);
        Button back = shelf.mCommonButton.returnButton;
        Bitmap drawn = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        back.draw(new Canvas(drawn));
        assertTrue("Back reads on its blue", contrast(back.getCurrentTextColor(), drawn.getPixel(1, 1)) >= 4.5);
        press(shelf.mCommonButton.returnButton, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("jp.co.welrirel.exapps.deskapp.DeskApp", next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("SetDefaultHome", true));
    }

    /** Job 8 as a user does it: hide from the book's long-press menu turns its entry to unhide, and unhide back. */
    @Test
    public void hideAndUnhideTurnTheBooksMenuEntry() throws Exception {
        BookShelfApp shelf = startSeries();
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuAddSecret));
        assertTrue(ContentManager.getByKey(app, "B1").getFlag() != 0);
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuRemoveSecret));
        assertEquals(0, ContentManager.getByKey(app, "B1").getFlag());
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuAddSecret));
        assertTrue(ContentManager.getByKey(app, "B1").getFlag() != 0);
    }

    /**
     * Job 10: the item menu's share entry shares the book, its fifth slot on a 320dp phone, beside
     * the widest labels (a favourite's menu).
     */
    @Test
    @Config(qualifiers = "w320dp-h533dp")
    public void shareFromTheItemMenu() throws Exception {
        BookShelfApp shelf = startSeries();
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuAddFavorite));
        press(shelf.getListView(), 1, true);
        tapMenuItem(app.getString(ResourceIds.menuShare));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("B1"));
    }

    /** Job 14: a periodical download while away is on the list after the resume. */
    @Test
    public void aDownloadWhileAwayIsListedOnResume() throws Exception {
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "TitleList").putExtra("", "");
        ActivityController<BookShelfApp> controller = Robolectric.buildActivity(BookShelfApp.class, intent).setup();
        BookShelfApp shelf = controller.get();
        awaitFirstLoad(shelf);
        await(shelf.getListViewAdapter(), 1);
        press(shelf.getListView(), 1, false);
        await(shelf.getListViewAdapter(), 2);
        controller.pause();
        insert("contents", "contents_id", "B3", "title", "Alpha 3", "series_id", "S1");
        app.getContentResolver().notifyChange(ProviderHelper.PERIODICAL_DOWNLOADED_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        await(shelf.getListViewAdapter(), 3);
        assertEquals(3, shelf.getListViewAdapter().items.length);
    }

    /**
     * Job 6: the item menu's book info entry, whose label reads as the white of Share does (7:1 on
     * the menu, not a disabled look), shows the stored book's rows; the pressed row's title reads (4.5:1).
     */
    @Test
    public void bookInfoFromTheItemMenuShowsTheStoredBook() throws Exception {
        BookShelfApp shelf = startSeries();
        press(shelf.getListView(), 1, true);
        assertTrue("pressed row's title reads", drawnContrast(((ShelfItemHolder) shelf.mSelectedView.getTag()).titleText) >= 4.5);
        ArrayList<View> label = new ArrayList<View>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            window.findViewsWithText(label, app.getString(ResourceIds.menuBookInfo), View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue("Book info drawn as enabled", drawnContrast(label.get(0)) >= 7);
        tapMenuItem(app.getString(ResourceIds.menuBookInfo));
        View info = ((BookshelfAdapter) shelf.getBookInfoListView().getAdapter()).headerView;
        assertEquals("Alpha 1", ((TextView) info.findViewById(ViewIds.ROW_2_VALUE)).getText().toString());
    }
}
