/*
 * Robolectric tests of BookAllViewInfo, which loads plate and item rows by page number and
 * orientation. One end-to-end test also opens an all-view package in XmdfUIActivity and inspects
 * the engine's state by reflection. setUp clears DatabaseManager's static manager and writes a
 * two-page plate table, with two items on plate 7. tearDown closes the pooled databases and frees
 * XmdfFileProvider's content manager connector so later tests start afresh.
 */
package jp.co.welrirel.android.xmdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.android.xmdf.app.dao.DatabaseManager;
import jp.co.welrirel.android.xmdf.app.dao.XmdfOpenHelper;
import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.XmdfFileProvider;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivityTest;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 10: the plates of an all-view book and their items, read from xmdf.db. */
@RunWith(RobolectricTestRunner.class)
public class BookAllViewInfoTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Setting the private static _manager to null by reflection drops any DatabaseManager
        // instance an earlier test left, so later reads do not reuse it.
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
        // Page 1 is plate ID 7 with item_num 2, and page 2 is plate 8 with no items. Items point
        // at plates through plate_ID, and each rect is two corner points, x,y x,y.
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
        // Loading page 1 in portrait counts every plate row, here 2, and takes the current plate
        // and its items from page 1.
        info.getBookAllViewInfoFromDB(1, Configuration.ORIENTATION_PORTRAIT);

        assertEquals(2, info.getPlateNum());
        assertEquals(7, info.getBookPlate().getID());
        assertEquals("plate1.png", info.getBookPlate().getPlateRoot());
        assertEquals(2, info.getBookItem().length);
        // Point (250,50) lies inside item 2's rect from 200,0 to 300,100, which gives index 1,
        // while (150,50) falls between both rects and gives -1.
        assertEquals(1, info.getBookItemIndexFromPoint(250, 50));
        assertEquals(-1, info.getBookItemIndexFromPoint(150, 50));
    }

    @Test
    public void aPageOutsideTheBookLeavesTheLoadedOne() {
        BookAllViewInfo info = new BookAllViewInfo(app);
        // Page 3 has no plate row, so nothing is loaded and the plate stays null, and a later
        // valid page still loads.
        info.getBookAllViewInfoFromDB(3, Configuration.ORIENTATION_PORTRAIT);
        assertNull(info.getBookPlate());
        info.getBookAllViewInfoFromDB(2, Configuration.ORIENTATION_PORTRAIT);
        assertEquals("plate2.png", info.getBookPlate().getPlateRoot());
        // Plate 8 has no item rows, so the item array is null rather than empty. With no items the
        // item index cannot step back, but the page number 2 can.
        assertNull(info.getBookItem());
        assertFalse(info.decBookItemIndex());
        assertTrue(info.decBookPlatePageNo());
    }

    @After
    public void tearDown() {
        // the package's databases stay pooled by name otherwise
        DaoFactory.closeDBAll();
        XmdfFileProvider.freeContentManagerConnector();
    }

    /** An XMDF view with xmdf_root.dat beside its bvf opens as the all view, on plate page 1. */
    @Test
    @Config(shadows = XmdfUIActivityTest.SizedSurface.class)
    public void anXmdfViewWithARootFileOpensThePlatesAsAllView() throws Exception {
        // The activity needs mounted external storage with free space and USB debugging switched
        // off before it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // A package database with one tbl_viewid row, naming root folder v1 for view 1, is built
        // in the cache dir first and then copied into the zip as kjroot.db.
        File db = new File(app.getCacheDir(), "pkg.db");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER, version TEXT)");
        d.execSQL("INSERT INTO tbl_viewid VALUES (1, 0, 'v1', NULL, NULL, 0, 1, 'Plates', 1, NULL)");
        d.close();
        File pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/A1.kvf");
        pkg.getParentFile().mkdirs();
        // The .kvf package is a zip holding a header text, the bvf and xmdf_root.dat under v1, and
        // the package database.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        String[][] entries = {{"header.txt", "All view\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n"},
                {"v1/bvmrf.bvf", "bvf"}, {"v1/xmdf_root.dat", "root"}};
        for (String[] e : entries) {
            out.putNextEntry(new ZipEntry(e[0]));
            out.write(e[1].getBytes("UTF-8"));
        }
        out.putNextEntry(new ZipEntry("kjroot.db"));
        out.write(Files.readAllBytes(db.toPath()));
        out.close();
        ContentValues v = new ContentValues();
        // String values are put with their own single quotes around them, the file path included.
        v.put("contents_id", "'A1'");
        v.put("title", "'All view'");
        v.put("mime_type", "'application/x-sharp-neo-xmdf'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + pkg.getPath() + "'");
        // The content row under ProviderHelper.APP_URI is how the activity finds the package from
        // the ContentID A1 in the intent.
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);

        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "A1").putExtra("MarkerID", "");
        ActivityController<XmdfUIActivity> controller = Robolectric.buildActivity(XmdfUIActivity.class, intent);
        controller.setup();
        // One second of main-looper time lets the work posted during setup run before the view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        XmdfUIActivity viewer = controller.get();
        Object base = field(viewer, "mContentView");
        // The XMDF view is reached through the private mContentView field and its getSecondView
        // method, both by reflection.
        XMDFView view = (XMDFView) base.getClass().getMethod("getSecondView").invoke(base);
        BookAllViewInfo all = (BookAllViewInfo) field(view, "allViewInfo");
        assertTrue(all.isAllView());
        assertEquals(2, all.getPlateNum());
        assertEquals("plate1.png", all.getBookPlate().getPlateRoot());
        assertEquals(0x30L, all.getBookItem(0).getFlowId()); // flow id "0" as its char codes
        // the engine got the package's heap and bvf, and opened the package's own file
        BookView book = (BookView) field(field(view, "uiBase"), "mBookView");
        assertEquals(((BvaSession) field(view, "bvaSession")).getHeap(), field(book, "mArchiveHeap"));
        assertEquals("v1/bvmrf.bvf", field(book, "mRootFilePath"));
        assertEquals(pkg.getPath(), field(view, "filePath"));
        assertEquals(1, book.getStatus());
        // the items were walked and the plate is ready, with no error dialog
        assertTrue((Boolean) field(view, "isAllViewReady"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(viewer.isFinishing());
        controller.pause().stop().destroy(); // stops the engine again for the tests after this one
    }

    /**
     * Reads a private field declared on the object's own class. A field inherited from a
     * superclass is not found and throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void anItemWithAFiveCharacterFlowIdIsRead() {
        // Plate 8 gets one item with a five-character flow id, beyond the one-character ids from
        // setUp.
        SQLiteDatabase db = new XmdfOpenHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO tbl_item VALUES (8, 1, 1, 'c', 'flow1', 0, NULL, '0,0 100,100',"
                + " '0,0 100,0 100,100 0,100')");
        BookAllViewInfo info = new BookAllViewInfo(app);
        info.getBookAllViewInfoFromDB(2, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0x666c6f7731L, info.getBookItem(0).getFlowId()); // "flow1" as its char codes
    }
}
