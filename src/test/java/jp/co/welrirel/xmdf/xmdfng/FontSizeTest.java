/*
 * Drives font-size changes on a plain-text book through the page's touch listener. Each test opens
 * the book with ViewerReadingTest's helpers, reads the view's engine, font manager and touch
 * listener by reflection, and notes the size and cell count. It then feeds synthetic events from
 * touch straight to the listener and runs the main looper. It expects a larger size that
 * BookViewSetting has saved, more cells, a newly drawn frame and isReady true again.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Font size on a plain-text book: a double tap or a pinch on the page sets, saves and lays out the new size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
public class FontSizeTest {

    /**
     * The application that writePlainBook prepared; the tests read the saved size back through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ViewerReadingTest.writePlainBook();
    }

    private static void run() throws Exception {
        ViewerReadingTest.run();
    }

    private XMDFView open() throws Exception {
        return ViewerReadingTest.open(app);
    }

    private static Object field(Object o, String name) throws Exception {
        return ViewerReadingTest.field(o, name);
    }

    /** One- or two-finger event at time t (ms after start); the second finger sits at (x2, y). */
    private static MotionEvent touch(long start, long t, int action, int count, float x, float x2, float y) {
        // One slot per finger; with count 2, x 200 and x2 260, pointer 0 sits at (200, y) and
        // pointer 1 at (260, y), while x2 is ignored for a single finger.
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
        // Down time is start and event time start plus t; the trailing arguments give meta and
        // button state 0, precision 1 on both axes, and device, edge flags, source and flags 0.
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
        // Cleared so the later non-null check shows that a frame was drawn after the gesture.
        XmdfUIActivityTest.SizedSurface.frame = null;
        long t = SystemClock.uptimeMillis();
        touches.onTouch(view, touch(t, 0, MotionEvent.ACTION_DOWN, 1, 100, 0, 100));
        touches.onTouch(view, touch(t, 50, MotionEvent.ACTION_UP, 1, 100, 0, 100));
        // The second tap's down comes 100 ms after the first tap's up, at the same point, the pair
        // the listener has to read as a double tap.
        touches.onTouch(view, touch(t + 150, 0, MotionEvent.ACTION_DOWN, 1, 100, 0, 100));
        touches.onTouch(view, touch(t + 150, 50, MotionEvent.ACTION_UP, 1, 100, 0, 100));
        run();
        int after = fonts.getFontSize();
        assertTrue(before + " -> " + after, after > before);
        assertEquals(after, new BookViewSetting(app).getFontSize());
        // The same text at a larger size needs more cells, so the count must grow.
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
        // The second finger goes down 60 px right of the first.
        touches.onTouch(view, touch(t, 10, MotionEvent.ACTION_POINTER_2_DOWN, 2, 200, 260, 200));
        touches.onTouch(view, touch(t, 20, MotionEvent.ACTION_MOVE, 2, 180, 280, 200));
        // The fingers now lie 180 px apart, three times the starting gap.
        touches.onTouch(view, touch(t, 30, MotionEvent.ACTION_MOVE, 2, 140, 320, 200));
        touches.onTouch(view, touch(t, 40, MotionEvent.ACTION_POINTER_2_UP, 2, 140, 320, 200));
        // The second finger lifts first, then the last one with count 1.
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
