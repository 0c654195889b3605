package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.android.xmdf.app.GaijiListData;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.ui.view.SearchResultXMDFView;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowStatFs;

/** Viewer job 7: the dictionary menu looks a word up in the registered dictionaries; the hits are listed and one is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class DictionaryTest {

    private Application app;
    private XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        // A Spinner tells its listener of a new selection when it lays out, and only when the
        // selection changed; Robolectric's shadow by default tells it of every setSelection at once,
        // so DictionaryPalet's listener (which sets both spinners to the chosen item) would recurse.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // the palette's 200 ms touch window is static and the clock starts again in each test
        Field lastTap = ViewerUtil.class.getDeclaredField("sPrevDoubleTapFinishedTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            text.append("Line ").append(i).append(" of a plain book.\n");
        }
        addContent("T1", "text/plain", text.toString());
        addContent("D1", "application/x-sharp-xmdf-dict", "tree\tA tall plant.\napple\tA fruit.\ntrain\tCars on rails.\ntr\uffffAm\tA car on rails in a street.\n");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void addContent(String id, String mime, String text) throws Exception {
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/" + id + ".txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'" + id + "'");
        v.put("title", "'Book " + id + "'");
        v.put("mime_type", "'" + mime + "'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /** Bounded: ten steps of 200 ms of the main looper. */
    private void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private XmdfUIActivity open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
        return viewer;
    }

    /** MENU and a tap on item 11 (Dictionary); the dictionary palette it opens. */
    private View dictionaryPalet() throws Exception {
        ViewerJobsTest.tap(ViewerJobsTest.menu(viewer), 11);
        return (View) field(viewer, "mBasePalette");
    }

    /**
     * Job 7: menu 11 opens the dictionary palette; a word typed there lists the dictionary's hits, and a tapped hit is opened.
     * On a 1080-px xxhdpi phone, where the palette's scaled sizes (px of a 600-px design) must leave the field its width.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aWordIsLookedUpAndATappedHitIsOpened() throws Exception {
        open();
        View palet = dictionaryPalet();
        // quick search, all dictionaries, then the registered dictionary; all dictionaries is chosen
        Spinner dictionaries = (Spinner) palet.findViewById(ViewIds.dictionarySpinner);
        assertEquals(3, dictionaries.getCount());
        assertEquals("Book D1", dictionaries.getItemAtPosition(2));
        assertEquals(1, dictionaries.getSelectedItemPosition());

        // the word typed in the field and the search button tapped
        ViewerJobsTest.type(palet.findViewById(ViewIds.searchEditText), "tr");
        ViewerJobsTest.tap(palet.findViewById(ViewIds.searchButton));
        run();
        assertEquals(View.INVISIBLE, palet.getVisibility());
        View results = (View) field(field(viewer, "mDictSearchManager"), "searchResultView");
        assertEquals(View.VISIBLE, results.getVisibility());
        ListView list = (ListView) results.findViewById(ViewIds.search_result_list);
        // the dictionary's head row, then the headwords that begin with the word
        assertEquals(4, list.getCount());
        assertTrue(((GaijiListData) list.getItemAtPosition(0)).isHeadItem());
        assertEquals("tree", ((GaijiListData) list.getItemAtPosition(1)).getResultString());
        assertEquals("train", ((GaijiListData) list.getItemAtPosition(2)).getResultString());
        // the external character of the last headword is shown as the engine's bitmap, between its texts
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(3)).getChildAt(0)).getChildAt(0);
        assertEquals("tr", ((TextView) row.getChildAt(0)).getText().toString());
        Bitmap gaiji = ((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(gaiji.getWidth(), gaiji.getHeight());
        assertEquals("m", ((TextView) row.getChildAt(2)).getText().toString());

        // the search shows the first hit's entry over the list; BACK shows the list, and the second hit is tapped
        SearchResultXMDFView entry = (SearchResultXMDFView) results.findViewById(ViewIds.search_result_xmdf_view);
        assertEquals(View.VISIBLE, entry.getVisibility());
        ViewerJobsTest.key(viewer, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, list.getVisibility());
        XmdfUIActivityTest.SizedSurface.frame = null;
        ViewerJobsTest.tap(list.getChildAt(2));
        run();
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        XmdfUIBase engine = (XmdfUIBase) field(entry, "xmdfUi");
        assertTrue(engine.getBookViewStatus() != 0);
        assertTrue(XmdfUIActivityTest.SizedSurface.frame != null);
        assertTrue(((TextView) results.findViewById(ViewIds.search_title_portrait)).getText().toString().contains("Book D1"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // BACK shows the list at the hit opened last
        ViewerJobsTest.key(viewer, KeyEvent.KEYCODE_BACK);
        assertEquals("train", ((GaijiListData) list.getSelectedItem()).getResultString());
    }

    /** The dictionary chosen in the palette's list shows its name, at least its first word, and is chosen again when the viewer builds the list next time. */
    @Test
    public void theChosenDictionaryIsChosenAgainNextTime() throws Exception {
        open();
        // a tap on the list and one on its third row
        Spinner dictionaries = (Spinner) dictionaryPalet().findViewById(ViewIds.dictionarySpinner);
        ViewerJobsTest.tap(dictionaries);
        ViewerJobsTest.tap(ShadowListPopupWindow.getLatestListPopupWindow().getListView().getChildAt(2));
        assertEquals(2, dictionaries.getSelectedItemPosition());
        Layout name = ((TextView) dictionaries.getSelectedView()).getLayout();
        assertTrue(name.getEllipsisCount(0) == 0 || name.getEllipsisStart(0) >= "Book".length());
        // issue 65: the name reads at 4.5:1 on the palette's grey over a white page
        assertTrue(ViewerJobsTest.onWhitePage((View) field(viewer, "mBasePalette"), dictionaries.getSelectedView()) >= 4.5);
        // the book opened again: the next viewer's palette
        open();
        assertEquals(2, ((Spinner) dictionaryPalet().findViewById(ViewIds.dictionarySpinner)).getSelectedItemPosition());
    }
}
