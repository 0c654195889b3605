package jp.co.welrirel.android.xmdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import jp.co.welrirel.android.xmdf.app.dao.DatabaseManager;
import jp.co.welrirel.android.xmdf.app.dao.XmdfOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the plates of an all-view book and their items, read from xmdf.db. */
@RunWith(RobolectricTestRunner.class)
public class BookAllViewInfoTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = DatabaseManager.class.getDeclaredField("_manager");
        f.setAccessible(true);
        f.set(null, null);
        // the plate tables come with the book; this test writes a two-page book's tables
        SQLiteDatabase db = new XmdfOpenHelper(app).getWritableDatabase();
        db.execSQL("CREATE TABLE tbl_plate (ID INTEGER, plate_page_no INTEGER, orientation INTEGER,"
                + " plate_root TEXT, item_num INTEGER, item_effect_flag INTEGER, spread_flag INTEGER,"
                + " back_color INTEGER)");
        db.execSQL("CREATE TABLE tbl_item (plate_ID INTEGER, item_no INTEGER, item_kind INTEGER,"
                + " item_root TEXT, flowid TEXT, spread_flag INTEGER, link_event TEXT, item_rect TEXT,"
                + " item_clickmap TEXT)");
        db.execSQL("INSERT INTO tbl_plate VALUES (7, 1, 0, 'plate1.png', 2, 0, 0, -1)");
        db.execSQL("INSERT INTO tbl_plate VALUES (8, 2, 0, 'plate2.png', 0, 0, 0, -1)");
        db.execSQL("INSERT INTO tbl_item VALUES (7, 1, 1, 'a', '0', 0, NULL, '0,0 100,100',"
                + " '0,0 100,0 100,100 0,100')");
        db.execSQL("INSERT INTO tbl_item VALUES (7, 2, 1, 'b', '0', 0, NULL, '200,0 300,100',"
                + " '200,0 300,0 300,100 200,100')");
    }

    @Test
    public void aPlatePageBringsItsRootAndItems() {
        BookAllViewInfo info = new BookAllViewInfo(app);
        info.getBookAllViewInfoFromDB(1, Configuration.ORIENTATION_PORTRAIT);

        assertEquals(2, info.getPlateNum());
        assertEquals(7, info.getBookPlate().getID());
        assertEquals("plate1.png", info.getBookPlate().getPlateRoot());
        assertEquals(2, info.getBookItem().length);
        assertEquals(1, info.getBookItemIndexFromPoint(250, 50));
        assertEquals(-1, info.getBookItemIndexFromPoint(150, 50));
    }

    @Test
    public void aPageOutsideTheBookLeavesTheLoadedOne() {
        BookAllViewInfo info = new BookAllViewInfo(app);
        info.getBookAllViewInfoFromDB(3, Configuration.ORIENTATION_PORTRAIT);
        assertNull(info.getBookPlate());
        info.getBookAllViewInfoFromDB(2, Configuration.ORIENTATION_PORTRAIT);
        assertEquals("plate2.png", info.getBookPlate().getPlateRoot());
        assertNull(info.getBookItem());
        assertFalse(info.decBookItemIndex());
        assertTrue(info.decBookPlatePageNo());
    }
}
