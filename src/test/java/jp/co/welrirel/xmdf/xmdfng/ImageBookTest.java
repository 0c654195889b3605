package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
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
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.ui.view.BigImageView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.gim.GimSurfaceView;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Viewer job 5: an image book (a package whose view is a big-image view with two page images)
 * opened by XmdfUIActivity; its pages are drawn from the package's images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
public class ImageBookTest {

    private Application app;
    private XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        writeBook("(1, 1, 0, 200, 300, NULL, 0, 0, 'p1.png', NULL, NULL, NULL)",
                "(2, 2, 0, 240, 360, NULL, 0, 0, 'p2.png', NULL, NULL, NULL)");
        File pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/G1.kvf");
        ContentValues v = new ContentValues();
        v.put("contents_id", "'G1'");
        v.put("title", "'Image book'");
        v.put("mime_type", "'application/x-sharp-neo-xmdf'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + pkg.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        // the key's 200 ms window is static and the clock starts again in each test
        Field lastKey = ViewerUtil.class.getDeclaredField("sLatsTouchFinishedTime");
        lastKey.setAccessible(true);
        lastKey.setLong(null, 0L);
    }

    /** Writes the package G1.kvf: a big-image view whose image table has the given rows. */
    private void writeBook(String... rows) throws Exception {
        // the package's view table: one big-image view (type 2) in folder img
        File root = new File(app.getCacheDir(), "kjroot.db");
        root.delete();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(root, null);
        d.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER, version TEXT)");
        d.execSQL("INSERT INTO tbl_viewid VALUES (1, 2, 'img', NULL, NULL, 0, 1, 'Pictures', 2, '1.0')");
        d.close();
        // the view's image table: one image a page, in display order
        File images = new File(app.getCacheDir(), "BigImage.db");
        images.delete();
        d = SQLiteDatabase.openOrCreateDatabase(images, null);
        d.execSQL("CREATE TABLE tbl_bigimage (bigimage_id INTEGER, dsp_order INTEGER, level INTEGER, width INTEGER,"
                + " height INTEGER, bgcolor INTEGER, page_expression INTEGER, file_type INTEGER, file_name TEXT,"
                + " link_type INTEGER, link_view_id INTEGER, link TEXT)");
        for (String row : rows) {
            d.execSQL("INSERT INTO tbl_bigimage VALUES " + row);
        }
        d.close();
        File pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/G1.kvf");
        pkg.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        HtmlPackageTest.put(out, "header.txt", "Image book\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n".getBytes("UTF-8"));
        HtmlPackageTest.put(out, "kjroot.db", HtmlPackageTest.read(root));
        HtmlPackageTest.put(out, "img/BigImage.db", HtmlPackageTest.read(images));
        HtmlPackageTest.put(out, "img/p1.png", png(200, 300, 0xff3366cc));
        HtmlPackageTest.put(out, "img/p2.png", png(240, 360, 0xffcc6633));
        out.close();
    }

    @After
    public void tearDown() {
        DaoFactory.closeDBAll();
        XmdfFileProvider.freeContentManagerConnector();
    }

    private static byte[] png(int w, int h, int argb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ImageIO.write(image, "png", data);
        return data.toByteArray();
    }

    /** Bounded: at most 300 main-looper tasks, with short pauses for the view's threads. */
    private void run() throws Exception {
        for (int i = 0; i < 300; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A key pressed and released, as the device delivers it to the viewer's focused page view. */
    private void key(int keyCode) throws Exception {
        long t = SystemClock.uptimeMillis();
        viewer.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
        viewer.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, keyCode, 0));
        run();
    }

    /** What was drawn on the surface's last frame (Robolectric records each drawn bitmap with its size). */
    private static String lastFrame() {
        return shadowOf(XmdfUIActivityTest.SizedSurface.frame).getDescription();
    }

    /**
     * Job 5: once the display has created the surface, the first page's image, read from the
     * package, is fitted to it; the page key turns to the second image.
     */
    @Test
    public void theImagesOfTheBookAreShownPageByPage() throws Exception {
        openG1();
        BaseWebView base = (BaseWebView) viewer.mContentView;
        assertTrue(String.valueOf(base.getSecondView()), base.getSecondView() instanceof BigImageView);
        BigImageView view = (BigImageView) base.getSecondView();
        GimSurfaceView surface = (GimSurfaceView) field(view, "surfaceView");
        assertTrue(surface.getWidth() > 0);
        // the display creates the surface and reports its size to the callbacks, as a device does
        // (before that the view has no page: a page move would find none and end the book)
        ShadowSurfaceView shadow = Shadow.extract(surface);
        for (SurfaceHolder.Callback c : shadow.getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        run();
        assertEquals(0, view.getCurrentRate());
        assertTrue(lastFrame(), lastFrame().contains("height=300 and width=200"));

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, view.getCurrentRate());
        assertTrue(lastFrame(), lastFrame().contains("height=360 and width=240"));
        assertTrue(ShadowDialog.getShownDialogs().toString(), ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * In landscape a one-page book whose page is fixed to start a spread (page expression 2, with
     * no partner: a lone page 12) is shown beside a placeholder for the missing page; the view
     * keeps the page's background colour.
     */
    @Test
    @Config(qualifiers = "land")
    public void aLonePageOfASpreadKeepsTheBackgroundColour() throws Exception {
        writeBook("(1, 1, 0, 200, 300, 3368601, 2, 0, 'p1.png', NULL, NULL, NULL)");
        openG1();
        BigImageView view = (BigImageView) ((BaseWebView) viewer.mContentView).getSecondView();
        GimSurfaceView surface = (GimSurfaceView) field(view, "surfaceView");
        assertTrue(surface.getWidth() > surface.getHeight());
        ShadowSurfaceView shadow = Shadow.extract(surface);
        for (SurfaceHolder.Callback c : shadow.getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        run();
        // the page is fitted to the view's height on its side of the spread
        assertTrue(lastFrame(), lastFrame().contains("height=272 and width=182"));
        // the placeholder answers the page's colour (bgcolor 0x336699), which the view clears and turns pages with
        assertEquals(0xff336699, view.getBackColor());
    }

    /**
     * Zoom: a double tap on the fitted page (two taps a device delivers to the view) moves the page
     * one zoom level up; the page is then drawn larger, from the tiles of the package's image, and
     * the cursor keys scroll it.
     */
    @Test
    public void aDoubleTapZoomsThePageFromItsImage() throws Exception {
        openG1();
        BigImageView view = (BigImageView) ((BaseWebView) viewer.mContentView).getSecondView();
        GimSurfaceView surface = (GimSurfaceView) field(view, "surfaceView");
        ShadowSurfaceView shadow = Shadow.extract(surface);
        for (SurfaceHolder.Callback c : shadow.getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        run();
        float fit = surface.getPageScale();
        // two taps at the page's centre, 200 ms apart, as the touch screen delivers them
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {0, 60, 200, 260};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + times[i], actions[i], x, y, 0);
            surface.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(times[Math.min(i + 1, 3)] - times[i]));
        }
        run();
        // the fitted page (200 px image at 276 px) goes one level up, a factor of about 1.732: the
        // image's tile is drawn 478 px wide, with the tapped point kept under the finger
        assertEquals(276f, fit, 0f);
        assertEquals(478f, surface.getPageScale(), 0f);
        assertTrue(lastFrame(), lastFrame().endsWith("at (-79,-151) with height=717 and width=478 taken from Rect(0, 0 - 200, 300)"));
        assertEquals(0, ShadowToast.shownToastCount());
        // the down key then scrolls the enlarged page one step (17 px)
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(168, field(surface, "scrollY"));
    }

    /** G1 opened by its ContentID, as the desk's intent to the viewer wrapper opens it. */
    private void openG1() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "G1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
    }
}
