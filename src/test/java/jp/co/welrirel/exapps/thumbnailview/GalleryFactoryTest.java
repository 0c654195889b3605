package jp.co.welrirel.exapps.thumbnailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.exapps.thumbnailview.gallery.BitmapManager;
import jp.co.welrirel.exapps.thumbnailview.gallery.GalleryFactory;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.PortraitSize;

/**
 * Job 23 (page thumbnails): the portrait list is built over tbl_thumbnail, and a cancelled loader
 * thread decodes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFactoryTest {

    private static void addRow(SQLiteDatabase db, int order, String level, int expression, String file, String caption) {
        ContentValues v = new ContentValues();
        v.put("view_id", 100 + order);
        v.put("dsp_order", order);
        v.put("level", level);
        v.put("page_expression", expression);
        v.put("file_name", file);
        v.put("caption", caption);
        v.put("link", "");
        db.insert("tbl_thumbnail", null, v);
    }

    @Test
    public void portraitListPairsFrontAndBackPagesOfItsLevel() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tbl_thumbnail (view_id INTEGER, dsp_order INTEGER, level TEXT,"
                + " page_expression INTEGER, file_name TEXT, caption TEXT, link TEXT)");
        addRow(db, 2, "0", 1, "p2.jpg", "two");
        addRow(db, 3, "0", 2, "p3.jpg", "three");
        addRow(db, 1, "0", 0, "p1.jpg", "one");
        addRow(db, 4, "1", 0, "land.jpg", "landscape only");

        ImageList list = GalleryFactory.createImageList(null, db, "PORT", 1, 1, "LEFT", 7L,
                ImageInfo.SEPARATOR, null, new PortraitSize(168, 190, 48, 40, 0), 1, 22);

        // level 0 only; the type 1 row absorbs the following type 2 row
        assertEquals(2, list.getCount());
        ImageInfo first = list.getImage(0);
        ImageInfo second = list.getImage(1);
        assertEquals("p1.jpg", first.getPath());
        assertEquals("p2.jpg", second.getPath());
        assertEquals("p3.jpg", second.getPairPath());
        assertTrue(second.getTitle().contains(ImageInfo.SEPARATOR));
    }

    @Test
    public void cancelledThreadDecodesNothing() {
        BitmapManager.instance().cancelThreadDecoding(Thread.currentThread());
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertNull(BitmapManager.instance().decodeByteArray(new byte[] { 1, 2, 3 }, options));
    }
}
