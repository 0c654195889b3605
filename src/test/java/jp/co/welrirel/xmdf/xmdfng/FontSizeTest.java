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
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Font size on a plain-text book: a double tap or a pinch on the page sets, saves and lays out the new size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
public class FontSizeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("Line ").append(i).append(" of a plain book.\n");
        }
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T1.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T1'");
        v.put("title", "'Book T1'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    /** Bounded: at most 300 main-looper tasks, with short pauses for the engine's threads. */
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

    private XMDFView open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T1").putExtra("MarkerID", "");
        XmdfUIActivity viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
        return (XMDFView) viewer.mContentView;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** One- or two-finger event at time t (ms after start); the second finger sits at (x2, y). */
    private static MotionEvent touch(long start, long t, int action, int count, float x, float x2, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x : x2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(start, start + t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Job 10: a double tap on the page steps the font size up to the next preset, saves it, and the engine lays the book out anew. */
    @Test
    public void aDoubleTapEnlargesTheFont() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        FontInfoManager fonts = (FontInfoManager) field(view, "fontInfoManager");
        View.OnTouchListener touches = (View.OnTouchListener) field(view, "touchListener");
        int before = fonts.getFontSize();
        int pages = engine.getAllCellCount();
        XmdfUIActivityTest.SizedSurface.frame = null;
        long t = SystemClock.uptimeMillis();
        touches.onTouch(view, touch(t, 0, MotionEvent.ACTION_DOWN, 1, 100, 0, 100));
        touches.onTouch(view, touch(t, 50, MotionEvent.ACTION_UP, 1, 100, 0, 100));
        touches.onTouch(view, touch(t + 150, 0, MotionEvent.ACTION_DOWN, 1, 100, 0, 100));
        touches.onTouch(view, touch(t + 150, 50, MotionEvent.ACTION_UP, 1, 100, 0, 100));
        run();
        int after = fonts.getFontSize();
        assertTrue(before + " -> " + after, after > before);
        assertEquals(after, new BookViewSetting(app).getFontSize());
        assertTrue(engine.getAllCellCount() > pages);
        assertTrue(XmdfUIActivityTest.SizedSurface.frame != null);
        assertTrue((Boolean) field(view, "isReady"));
    }

    /** Job 10: two fingers spread apart on the page scale the font size by the pinch, save it and lay the book out anew. */
    @Test
    public void aPinchScalesTheFont() throws Exception {
        XMDFView view = open();
        XmdfUIBase engine = (XmdfUIBase) field(view, "uiBase");
        FontInfoManager fonts = (FontInfoManager) field(view, "fontInfoManager");
        View.OnTouchListener touches = (View.OnTouchListener) field(view, "touchListener");
        int before = fonts.getFontSize();
        int pages = engine.getAllCellCount();
        XmdfUIActivityTest.SizedSurface.frame = null;
        long t = SystemClock.uptimeMillis();
        touches.onTouch(view, touch(t, 0, MotionEvent.ACTION_DOWN, 1, 200, 0, 200));
        touches.onTouch(view, touch(t, 10, MotionEvent.ACTION_POINTER_2_DOWN, 2, 200, 260, 200));
        touches.onTouch(view, touch(t, 20, MotionEvent.ACTION_MOVE, 2, 180, 280, 200));
        touches.onTouch(view, touch(t, 30, MotionEvent.ACTION_MOVE, 2, 140, 320, 200));
        touches.onTouch(view, touch(t, 40, MotionEvent.ACTION_POINTER_2_UP, 2, 140, 320, 200));
        touches.onTouch(view, touch(t, 50, MotionEvent.ACTION_UP, 1, 140, 0, 200));
        run();
        int after = fonts.getFontSize();
        assertTrue(before + " -> " + after, after > before);
        assertEquals(after, new BookViewSetting(app).getFontSize());
        assertTrue(engine.getAllCellCount() > pages);
        assertTrue(XmdfUIActivityTest.SizedSurface.frame != null);
        assertTrue((Boolean) field(view, "isReady"));
    }
}
