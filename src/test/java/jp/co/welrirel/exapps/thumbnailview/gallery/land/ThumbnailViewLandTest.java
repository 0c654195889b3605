package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.junit.experimental.categories.Category;
import jp.co.welrirel.NativeGraphics;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.exapps.thumbnailview.ThumbnailListener;
import jp.co.welrirel.xmdf.xmdfng.HtmlPackageTest;

/**
 * Job 23 (page thumbnails) in landscape, as the viewer drives it: initialize over the thumbnail database,
 * build the list, show it in the window, and a tapped page is reported to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
@Config(qualifiers = "w800dp-h480dp")
public class ThumbnailViewLandTest {

    private static void addRow(SQLiteDatabase db, int order, String level, int expression, String file, String link) {
        ContentValues v = new ContentValues();
        v.put("view_id", 100 + order);
        v.put("dsp_order", order);
        v.put("level", level);
        v.put("page_expression", expression);
        v.put("file_name", file);
        v.put("caption", "page " + order);
        v.put("link", link);
        db.insert("tbl_thumbnail", null, v);
    }

    @Test
    public void aTappedPageReachesTheListener() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tbl_viewID (binding INTEGER)");
        db.execSQL("INSERT INTO tbl_viewID (binding) VALUES (0)");
        db.execSQL(HtmlPackageTest.THUMBNAIL_TABLE);
        addRow(db, 3, "1", 2, "p3.jpg", "link3");
        addRow(db, 1, "1", 0, "p1.jpg", "link1");
        addRow(db, 2, "1", 1, "p2.jpg", "link2");
        addRow(db, 4, "0", 0, "port.jpg", "portrait only");

        final List selections = new ArrayList();
        ThumbnailViewLand view = shown(db, new ThumbnailListener() {
            public void onItemSelected(String path, long bookId, int index) {
                selections.add(path + "/" + bookId + "/" + index);
            }
            public void onBackKey() {
            }
            public void onReady() {
            }
        });

        // level 1 only, in dsp_order; pages 2 and 3 are one spread, so two cells
        assertEquals(2, view.itemCount);
        // a tap on the second cell's drawn centre, through the window
        tap(view, view.getItemRect(1));
        assertEquals("[link2/102/1]", selections.toString());
        view.refreshContents();
        db.close();
    }

    /**
     * A right-to-left book (binding 1) of 20 pages, more than the view's width holds: once the
     * loader has filled the visible cells, the listener is told and the view shows.
     */
    @Test
    public void aRightToLeftBookOfTwentyPagesShows() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tbl_viewID (binding INTEGER)");
        db.execSQL("INSERT INTO tbl_viewID (binding) VALUES (1)");
        db.execSQL(HtmlPackageTest.THUMBNAIL_TABLE);
        for (int i = 1; i <= 20; i++) {
            addRow(db, i, "1", 0, "p" + i + ".jpg", "link" + i);
        }

        final List ready = new ArrayList();
        ThumbnailViewLand view = shown(db, new ThumbnailListener() {
            public void onItemSelected(String path, long bookId, int index) {
            }
            public void onBackKey() {
            }
            public void onReady() {
                ready.add("ready");
            }
        });

        assertEquals(20, view.itemCount);
        assertEquals("[ready]", ready.toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        view.refreshContents();
        db.close();
    }

    /** The view of {@code db}'s pages in an activity, once the loader has filled the visible cells and it shows. */
    private static ThumbnailViewLand shown(SQLiteDatabase db, ThumbnailListener listener) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThumbnailViewLand view = new ThumbnailViewLand(activity, 0);
        view.setThumbnailViewListener(listener);
        view.initialize(null, db);
        view.releaseResources();
        activity.setContentView(view);
        for (int i = 0; i < 100 && !view.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /** A tap at the drawn centre of {@code cell} of {@code view}, through its window. */
    public static void tap(View view, Rect cell) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + cell.centerX(), at[1] + cell.centerY(), 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + cell.centerX(), at[1] + cell.centerY(), 0));
    }
}
