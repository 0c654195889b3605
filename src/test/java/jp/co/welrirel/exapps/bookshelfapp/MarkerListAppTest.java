package jp.co.welrirel.exapps.bookshelfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.cloudshelf.CloudShelfConnectHelperActivity;
import jp.co.welrirel.exapps.tools.ToolAppTest;
import jp.co.welrirel.util.ResourceIds;

/**
 * Job 16: MarkerListApp started as the viewer's menu starts it (Mode=MarkerList, ID), listing the
 * markers and bookmarks of one book from the CMC store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class MarkerListAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        book("B1");
        mark("B1", "M1", 1, 10);
        mark("B1", "M2", 2, 20);
        mark("B1", "M3", 4, 30);
    }

    private void book(String id) {
        ContentValues book = new ContentValues();
        book.put("contents_id", "'" + id + "'");
        book.put("title", "'Alpha " + id + "'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
    }

    /** A row with the position fields that the viewer stores (flow, start and end offset, locator). */
    private void mark(String book, String id, int kind, int position) {
        ContentValues v = new ContentValues();
        v.put("_id", "'" + id + "'");
        v.put("contents_id", "'" + book + "'");
        v.put("kind", kind);
        v.put("view_id", 1);
        v.put("position", position);
        v.put("flow_index", 1);
        v.put("start_offset", position + 3);
        v.put("end_offset", position + 8);
        v.put(BookmarkTable.CURRENT_POSITION, "'loc " + id + "'");
        v.put("marker", "'text " + id + "'");
        v.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "bookmarkinfo"), v));
    }

    private static void await(BookshelfAdapter adapter, int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while ((adapter.items == null || adapter.items.length != count) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A quick upward flick through the window throws the list to its end; row {@code last} shows whole, and a tap on it gives the marker the viewer opens at. */
    private String openLastRow(ListView list, int last) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * .7f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], x, i == 0 ? y : y - list.getHeight() * .4f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = list.getChildAt(last - list.getFirstVisiblePosition());
        row.getLocationInWindow(at);
        assertTrue("the last row is drawn whole in the window", at[1] + row.getHeight() <= row.getRootView().getHeight());
        BookShelfAppTest.press(row, 50);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap on the last row opens the viewer", viewer);
        return viewer.getStringExtra("MarkerID");
    }

    private MarkerListApp startFromViewer(String id) {
        Intent intent = new Intent(app, MarkerListApp.class).putExtra("Mode", "MarkerList").putExtra("ID", id).putExtra("MarkerID", "");
        return ToolAppTest.start(MarkerListApp.class, intent);
    }

    /** Its last row, flicked into view, shows whole and opens the viewer at its marker. */
    @Test
    @Config(shadows = MarkerListAppTest.DeviceKeyboard.class)
    public void markerListFromTheViewerShowsTheBooksMarkers() throws Exception {
        mark("B1", "M5", 1, 50);
        mark("B1", "M6", 2, 60);
        MarkerListApp list = startFromViewer("B1");
        BookshelfAdapter adapter = list.getListAdapter();
        await(adapter, 4);
        // kind 4 rows are left out, the others come in view order by position
        assertEquals(4, adapter.items.length);
        assertEquals(1, ((ContentEntry) adapter.items[0]).getType());
        assertEquals(2, ((ContentEntry) adapter.items[1]).getType());
        assertEquals(((ContentEntry) adapter.items[3]).getMarkerId(), openLastRow(list.getBookshelfListView(), 4));
    }

    /**
     * A long press through the window opens a row's menu, the pressed row's title reading (4.5:1);
     * Delete + Cancel keeps the rows, Delete + OK takes the bookmark and the marker away (row and record), the other book's marker stays.
     */
    @Test
    @Config(shadows = MarkerListAppTest.DeviceKeyboard.class)
    public void deletingTheBookmarkAndTheMarkerThroughTheWindow() throws Exception {
        book("RV1");
        mark("RV1", "R1", 1, 10);
        mark("RV1", "R2", 2, 20);
        book("HL1");
        mark("HL1", "H1", 2, 5);
        MarkerListApp list = startFromViewer("RV1");
        BookshelfAdapter adapter = list.getListAdapter();
        await(adapter, 2);
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE};
        int[] rows = {2, 1, 0};
        for (int i = 0; i < buttons.length; i++) {
            BookShelfAppTest.press(list.getBookshelfListView(), 1, true);
            View row = list.getBookshelfListView().getChildAt(1 - list.getBookshelfListView().getFirstVisiblePosition());
            assertTrue("pressed row's title reads", BookShelfAppTest.drawnContrast(((ShelfItemHolder) row.getTag()).infoTitleText) >= 4.5);
            BookShelfAppTest.tapMenuItem(app.getString(ResourceIds.menuDelete));
            BookShelfAppTest.press(ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]), 50);
            await(adapter, rows[i]);
            assertEquals(rows[i], adapter.items.length);
            assertEquals(rows[i], BookmarkStore.queryBookmarks(app, "RV1", 0).length);
        }
        assertEquals(1, BookmarkStore.queryBookmarks(app, "HL1", 0).length);
    }

    /**
     * As on a device, hiding the keyboard answers true only when a shown keyboard was hidden
     * (Robolectric answers true always, so InterceptLayout would take every press on the list).
     */
    @Implements(InputMethodManager.class)
    public static class DeviceKeyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder token, int flags, ResultReceiver receiver) {
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(token, flags, receiver);
            return shown;
        }
    }

    /** Job 16 from the cloud shelf: its deep link markerlist/<cid> opens the same list. */
    @Test
    public void markerListFromTheCloudShelfDeepLinkShowsTheBooksMarkers() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudshelf://app/markerlist/B1"));
        Robolectric.buildActivity(CloudShelfConnectHelperActivity.class, link).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MarkerListApp.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FromBookShelf", false));
        BookshelfAdapter adapter = Robolectric.buildActivity(MarkerListApp.class, next).setup().get().getListAdapter();
        await(adapter, 2);
        assertEquals(2, adapter.items.length);
    }

    /** Shelf job 11: BookShelfApp in MarkerList mode lists the same markers of the book; its last row, flicked into view, shows whole and opens at its marker. */
    @Test
    public void bookShelfInMarkerListModeShowsTheBooksMarkers() throws Exception {
        mark("B1", "M5", 1, 50);
        mark("B1", "M6", 2, 60);
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "MarkerList").putExtra("", "B1");
        BookShelfApp shelf = ToolAppTest.start(BookShelfApp.class, intent);
        BookshelfAdapter adapter = shelf.getListViewAdapter();
        await(adapter, 4);
        assertEquals(4, adapter.items.length);
        assertEquals(1, ((ContentEntry) adapter.items[0]).getType());
        assertEquals(((ContentEntry) adapter.items[3]).getMarkerId(), openLastRow(shelf.getListView(), 4));
    }
}
