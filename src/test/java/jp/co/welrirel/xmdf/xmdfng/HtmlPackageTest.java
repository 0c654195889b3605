package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.NativeGraphics;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.ThumbnailViewPort;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.js.DrawCanvasEventListener;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlCaptureView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlWebView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Viewer jobs 4 and 13: an HTML package (header, kjroot.db view and thumbnail tables, view pages)
 * opened by XmdfUIActivity as ViewWrapperActivity forwards it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class HtmlPackageTest {

    private Application app;
    private File pkg;
    private XmdfUIActivity viewer;

    /** The package's thumbnail table as Daotbl_thumbnail and ThumbnailContract read it. */
    public static final String THUMBNAIL_TABLE = "CREATE TABLE tbl_thumbnail (thumbnail_id INTEGER, view_id INTEGER,"
            + " dsp_order INTEGER, level INTEGER, width INTEGER, height INTEGER, bgcolor INTEGER, page_expression INTEGER,"
            + " file_type INTEGER, file_name TEXT, caption TEXT, link TEXT)";

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // the package's view table: view 1 is an HTML view in folder v1, view 2 follows it
        File db = new File(app.getCacheDir(), "pkg.db");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER, version TEXT)");
        d.execSQL("INSERT INTO tbl_viewid VALUES (1, 1, 'v1', NULL, 2, 0, 1, 'Chapter 1', 1, '1.0')");
        d.execSQL("INSERT INTO tbl_viewid VALUES (2, 1, 'v2', 1, NULL, 0, 1, 'Chapter 2', 1, '1.0')");
        // its page thumbnails: one per view, the link is where a tap goes
        d.execSQL(THUMBNAIL_TABLE);
        d.execSQL("INSERT INTO tbl_thumbnail VALUES (1, 1, 1, 0, 60, 80, NULL, 0, 0, 'v1/t.png', 'Chapter 1', 'v1/index.html')");
        d.execSQL("INSERT INTO tbl_thumbnail VALUES (2, 2, 2, 0, 60, 80, NULL, 0, 0, 'v2/t.png', 'Chapter 2', 'v2/index.html')");
        d.close();
        pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/H1.kvf");
        pkg.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        put(out, "header.txt", "Html book\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n".getBytes("UTF-8"));
        put(out, "kjroot.db", read(db));
        put(out, "v1/index.html", "<html><body><p>page one</p></body></html>".getBytes("UTF-8"));
        put(out, "v2/index.html", "<html><body><p>page two</p></body></html>".getBytes("UTF-8"));
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'H1'");
        v.put("title", "'Html book'");
        v.put("mime_type", "'application/x-sharp-neo-xmdf'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + pkg.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    @After
    public void tearDown() {
        // the package's databases stay pooled by name otherwise
        DaoFactory.closeDBAll();
        XmdfFileProvider.freeContentManagerConnector();
    }

    static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    static byte[] read(File f) throws Exception {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        int n = 0;
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        in.close();
        return data;
    }

    private void run() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    @Test
    public void theFirstViewOfThePackageLoadsThroughTheProvider() throws Exception {
        open();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(viewer.mContentView instanceof BaseWebView);
        BaseWebView base = (BaseWebView) viewer.mContentView;
        assertTrue(String.valueOf(base.getSecondView()), base.getSecondView() instanceof HtmlWebView);
        // the view's page is asked of the package's provider (Robolectric gives web views no
        // size, so the request waits as the view's pending load), which serves it from the package
        String url = "content://jp.co.welrirel.xmdffileprovider/" + pkg.getPath() + "/v1/index.html";
        assertEquals(url, pageOf(base.getSecondView()));
        // the page as the web view reads it, through a ContentResolver
        String page = new String(app.getContentResolver().openInputStream(Uri.parse(url)).readAllBytes(), "UTF-8");
        assertTrue(page, page.endsWith("<p>page one</p></body></html>"));

        // the next view of the view table replaces it
        base.moveToNextView();
        run();
        assertEquals(url.replace("/v1/", "/v2/"), pageOf(base.getSecondView()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Job 13: the thumbnails of the menu show the package's pages; a tapped one is opened. */
    @Test
    public void aThumbnailOfTheMenuOpensItsView() throws Exception {
        open();
        BaseWebView base = (BaseWebView) viewer.mContentView;
        ViewerJobsTest.tap(ViewerJobsTest.menu(viewer), 1);
        run();
        ThumbnailViewPort list =
                (ThumbnailViewPort) viewer.findViewById(ViewIds.thumbnail_view);
        assertTrue(list.isShown());
        // the D-pad picks the first cell, moves down to the second (view 2), and its centre key opens it
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        run();
        assertNull(viewer.findViewById(ViewIds.thumbnail_view));
        assertEquals("content://jp.co.welrirel.xmdffileprovider/" + pkg.getPath() + "/v2/index.html",
                pageOf(base.getSecondView()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Opens the package; the first view's web view tells its client its page has loaded (Robolectric's never does). */
    private BaseWebView openWithItsPageLoaded() throws Exception {
        open();
        BaseWebView base = (BaseWebView) viewer.mContentView;
        WebView page = (WebView) field(base.getSecondView(), "mHtmlWebBasicView");
        shadowOf(page).getWebViewClient().onPageFinished(page, pageOf(base.getSecondView()));
        return base;
    }

    /**
     * Once the first view's page has loaded (the web view tells its client, which Robolectric's
     * web view never does itself), the next view is loaded ahead in a capture view from its URL.
     */
    @Test
    public void theNextViewIsLoadedAheadFromItsUrl() throws Exception {
        BaseWebView base = openWithItsPageLoaded();
        run();
        HtmlCaptureView ahead = captureViewOf(base);
        assertNotNull(ahead);
        assertTrue(ShadowDialog.getShownDialogs().toString(), ShadowDialog.getShownDialogs().isEmpty());
        // asked of the provider (pending until the web view has a size), which serves view 2's page
        String url = "content://jp.co.welrirel.xmdffileprovider/" + pkg.getPath() + "/v2/index.html";
        assertEquals(url, field(field(ahead, "htmlCacheView"), "pendingUrl"));
        String next = new String(app.getContentResolver().openInputStream(Uri.parse(url)).readAllBytes(), "UTF-8");
        assertTrue(next, next.endsWith("<p>page two</p></body></html>"));
    }

    /** The capture view in which the next view is loaded ahead. */
    private static HtmlCaptureView captureViewOf(BaseWebView base) {
        HtmlCaptureView ahead = null;
        for (int i = 0; i < base.contentLayout.getChildCount(); i++) {
            if (base.contentLayout.getChildAt(i) instanceof HtmlCaptureView) {
                ahead = (HtmlCaptureView) base.contentLayout.getChildAt(i);
            }
        }
        return ahead;
    }

    /**
     * The page loaded ahead has loaded but gives no picture yet (Robolectric's web view never
     * draws one): its capture is tried again later, and meanwhile the viewer's main thread is free.
     */
    @Test
    public void aPageAheadWithNoPictureYetLeavesTheViewerFree() throws Exception {
        BaseWebView base = openWithItsPageLoaded();
        run();
        HtmlCaptureView ahead = captureViewOf(base);
        WebView cache = (WebView) field(ahead, "htmlCacheView");
        shadowOf(cache).getWebViewClient().onPageFinished(cache, (String) field(cache, "pendingUrl"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue("the main thread still has work due after 100 tasks", main.isIdle());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * A script of a page that lies right in its view's folder reads files beside it; one it asks for
     * above that folder ("../") is refused as a failed read.
     */
    @Test
    public void aScriptReadsBesideItsPageButNotAboveTheViewsFolder() throws Exception {
        BaseWebView base = openWithItsPageLoaded();
        WebView page = (WebView) field(base.getSecondView(), "mHtmlWebBasicView");
        // its page loaded as the view's load handler does once it has a size (Robolectric gives it none)
        page.loadUrl(pageOf(base.getSecondView()));
        DrawCanvasEventListener script = (DrawCanvasEventListener) field(base.getSecondView(), "mDrawCanvasJSInterfaceEventListener");
        assertTrue(new String(script.readFile("index.html"), "UTF-8").endsWith("<p>page one</p></body></html>"));
        assertNull(script.readFile("../v2/index.html"));
    }

    /**
     * A page that takes gestures (html2.settings) gets a fling as its six values, also where the
     * user's locale writes decimals with a comma.
     */
    @Test
    public void aFlingReachesAPageThatTakesGesturesAsSixValues() throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        put(out, "header.txt", "Html book\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n".getBytes("UTF-8"));
        put(out, "kjroot.db", read(new File(app.getCacheDir(), "pkg.db")));
        put(out, "html2.settings", "gesture_event=true\n".getBytes("UTF-8"));
        put(out, "v1/index.html", "<html><body><p>page one</p></body></html>".getBytes("UTF-8"));
        out.close();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BaseWebView base = openWithItsPageLoaded();
            run();
            WebView page = (WebView) field(base.getSecondView(), "mHtmlWebBasicView");
            // a finger swept quickly leftwards over the page (Robolectric gives it no size, so straight to it)
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
            for (int i = 1; i <= 4; i++) {
                page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, 200, 0));
            }
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
            String call = shadowOf(page).getLastLoadedUrl();
            assertTrue(call, call.contains("onFling_FromApp(300,200,100,200,"));
            assertEquals(call, 6, call.substring(call.indexOf("onFling_FromApp(") + 16, call.indexOf(");}")).split(",").length);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Job 6 on an HTML package: the palette's search ends (Robolectric's web view finds no hit, so
     * it runs on to view 2, not yet drawn, and stops there) and gives the palette back, so its next
     * button searches again behind a new progress notice.
     */
    @Test
    public void theSearchPaletteSearchesAgainAfterASearch() throws Exception {
        openWithItsPageLoaded();
        ViewerJobsTest.tap(ViewerJobsTest.menu(viewer), 2);
        ViewerJobsTest.type(viewer.findViewById(ViewIds.portraitSearchText), "page");
        ViewerJobsTest.tap(viewer.findViewById(ViewIds.portraitSearchButton));
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(shown > 0);
        ViewerJobsTest.tap(viewer.findViewById(ViewIds.portraitNextButton));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private void open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "H1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
    }

    /** The URL that an HtmlWebView's page view was asked to load. */
    private static String pageOf(View htmlView) throws Exception {
        return (String) field(field(htmlView, "mHtmlWebBasicView"), "pendingUrl");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
