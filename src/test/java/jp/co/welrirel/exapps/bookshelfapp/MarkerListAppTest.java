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
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.cloudshelf.CloudShelfConnectHelperActivity;
import jp.co.welrirel.util.ResourceIds;

/**
 * Job 16: MarkerListApp started as the viewer's menu starts it (Mode=MarkerList, ID), listing the
 * markers and bookmarks of one book from the CMC store.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerListAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        ContentValues book = new ContentValues();
        book.put("contents_id", "'B1'");
        book.put("title", "'Alpha 1'");
        book.put("delete_flag", 0);
        assertNotNull(app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), book));
        mark("M1", 1, 10);
        mark("M2", 2, 20);
        mark("M3", 4, 30);
    }

    private void mark(String id, int kind, int position) {
        ContentValues v = new ContentValues();
        v.put("_id", "'" + id + "'");
        v.put("contents_id", "'B1'");
        v.put("kind", kind);
        v.put("view_id", 1);
        v.put("position", position);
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

    private MarkerListApp startFromViewer() {
        Intent intent = new Intent(app, MarkerListApp.class).putExtra("Mode", "MarkerList").putExtra("ID", "B1");
        return Robolectric.buildActivity(MarkerListApp.class, intent).setup().get();
    }

    @Test
    public void markerListFromTheViewerShowsTheBooksMarkers() throws Exception {
        MarkerListApp list = startFromViewer();
        BookshelfAdapter adapter = list.getListAdapter();
        await(adapter, 2);
        // kind 4 rows are left out, the others come in view order by position
        assertEquals(2, adapter.items.length);
        assertEquals(1, ((ContentEntry) adapter.items[0]).getType());
        assertEquals(2, ((ContentEntry) adapter.items[1]).getType());
    }

    /** A long press on a marker opens its menu; delete, confirmed, takes the row and the record away. */
    @Test
    public void deletingAMarkerRemovesItsRowAndItsRecord() throws Exception {
        MarkerListApp list = startFromViewer();
        BookshelfAdapter adapter = list.getListAdapter();
        await(adapter, 2);
        BookShelfAppTest.press(list.getBookshelfListView(), 2, true);
        BookShelfAppTest.tapMenuItem(app.getString(ResourceIds.menuDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(adapter, 1);
        assertEquals(1, adapter.items.length);
        assertEquals(1, BookmarkStore.queryBookmarks(app, "B1", 0).length);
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

    /** Shelf job 11: BookShelfApp in MarkerList mode lists the same markers of the book. */
    @Test
    public void bookShelfInMarkerListModeShowsTheBooksMarkers() throws Exception {
        Intent intent = new Intent(app, BookShelfApp.class).putExtra("Mode", "MarkerList").putExtra("", "B1");
        BookshelfAdapter adapter = Robolectric.buildActivity(BookShelfApp.class, intent).setup().get().getListViewAdapter();
        await(adapter, 2);
        assertEquals(2, adapter.items.length);
        assertEquals(1, ((ContentEntry) adapter.items[0]).getType());
    }
}
