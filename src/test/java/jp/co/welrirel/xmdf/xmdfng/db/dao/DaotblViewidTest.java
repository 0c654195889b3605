/*
 * Writes a kjroot.db holding tbl_viewid into the app's database folder, with two rows inserted in
 * reverse view_id order. It then reads them through Daotbl_viewid.selectAll ordered by view_id,
 * checking column values, NULLs read as null, and the case where the optional version column is
 * absent. closeDBAll after each test releases whatever connections DaoFactory opened.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 15: the view table of an HTML package's kjroot.db, copied into the database folder, is read
 * through DaoFactory and Daotbl_viewid, also when the package's table has no version column.
 */
@RunWith(RobolectricTestRunner.class)
public class DaotblViewidTest {

    @After
    public void tearDown() {
        DaoFactory.closeDBAll();
    }

    /**
     * withVersion adds a trailing version TEXT column, plus '2.0' in each row. Without it the
     * table has nine columns and the INSERTs supply nine values.
     */
    private static void writePackageDb(Context context, boolean withVersion) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kjroot.db"), null);
        db.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER"
                + (withVersion ? ", version TEXT)" : ")"));
        // Row 2 is inserted before row 1, so the order checked later comes from the query, not
        // from insertion.
        db.execSQL("INSERT INTO tbl_viewid VALUES (2, 1, 'v2', 1, NULL, 0, 1, 'Chapter 2', 1"
                + (withVersion ? ", '2.0')" : ")"));
        db.execSQL("INSERT INTO tbl_viewid VALUES (1, 1, 'v1', NULL, 2, 0, 1, 'Chapter 1', 1"
                + (withVersion ? ", '2.0')" : ")"));
        db.close();
    }

    @Test
    public void theViewsAreReadInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writePackageDb(context, true);
        // Rows come back ordered by view_id: index 0 holds view 1, index 1 holds view 2.
        ArrayList rows = new Daotbl_viewid(context).selectAll(Daotbl_viewid.COLN_view_id);
        assertEquals(2, rows.size());
        Daotbl_viewid first = (Daotbl_viewid) rows.get(0);
        assertEquals(Integer.valueOf(1), first.getCOLV_view_id());
        assertEquals("v1", first.getCOLV_root_folder());
        // A NULL prev_id is read as a null Integer, not as 0.
        assertNull(first.getCOLV_prev_id());
        assertEquals(Integer.valueOf(2), first.getCOLV_next_id());
        assertEquals("Chapter 1", first.getCOLV_caption());
        assertEquals("2.0", first.getCOLV_version());
    }

    @Test
    public void aTableWithoutVersionIsReadWithoutIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writePackageDb(context, false);
        ArrayList rows = new Daotbl_viewid(context).selectAll(Daotbl_viewid.COLN_view_id);
        assertEquals(2, rows.size());
        // Index 1 is view 2; with no version column its version reads null instead of raising an
        // error.
        assertEquals("Chapter 2", ((Daotbl_viewid) rows.get(1)).getCOLV_caption());
        assertNull(((Daotbl_viewid) rows.get(1)).getCOLV_version());
    }
}
