/*
 * Checks, under Robolectric, the metrics ScreenLayout derives for an 800 x 480 landscape screen,
 * and how the list and grid page layouts place items and answer D-pad keys. setUp applies the size
 * before init reads the styled attributes, and every test reads expected values from the same
 * static ScreenLayout instance.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.util.CodeTables;

/**
 * Job 1, the screen metrics, and the tab page layouts that TabSprite.createTabs builds from them
 * (a DeskListViewLayout and an ItemLayout per page, each switched by setSelection).
 */
@RunWith(RobolectricTestRunner.class)
public class DeskTabLayoutsTest {

    private ScreenLayout screen;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // As DeskApp.onCreate and the DeskGLView constructor do, on a landscape 800 x 480 screen.
        ScreenLayout.applyScreenSize(800, 480);
        // init follows applyScreenSize, the order setUp keeps so the metrics it builds see 800 x
        // 480.
        ScreenLayout.init(context.obtainStyledAttributes(null, CodeTables.deskGLViewAttrs, 0, 0));
        screen = ScreenLayout.getInstance();
    }

    @Test
    public void metricsScaleByTheShortSide() {
        assertEquals(0.8f, ScreenLayout.scale, 0.0f);
        assertEquals(800, screen.getScreenWidth());
        // The status bar is a fixed 100 base units, scaled.
        assertEquals(80, screen.getStatusBarHeightA());
    }

    @Test
    public void listModeZeroCentresItsFiveItemsOnTheLeftAnchor() {
        DeskListViewLayout list = new DeskListViewLayout(800, 480);
        list.setSelection(0);
        assertTrue(list.isChanged());
        // In mode 0 the list is as wide as one tick margin.
        assertEquals(screen.getTickMargin(), list.getWidth(), 0.0f);

        Point3 middle = new Point3();
        Point3 next = new Point3();
        // Of five items, 0 to 4, index 2 is the middle one, so it lands on the left anchor and the
        // next item is one step of tick inset plus tick length below.
        list.getItemPosition(2, middle);
        list.getItemPosition(3, next);
        assertEquals(screen.getLeftAnchorY(), middle.y, 0.001f);
        assertEquals(screen.getLeftAnchorX(), middle.x, 0.001f);
        assertEquals(screen.getTickInset() + screen.getTickLength(), next.y - middle.y, 0.001f);
    }

    @Test
    public void listKeysStayWithinTheItems() {
        DeskListViewLayout list = new DeskListViewLayout(800, 480);
        list.setSelection(1);
        list.setItemIndex(3);
        // After setItemIndex(3), DOWN from 3 returns 3 and UP from 0 returns 0, so the index holds
        // at both ends instead of wrapping.
        assertEquals(2, list.hitTest(1, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(3, list.hitTest(3, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, list.hitTest(0, KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void gridModeZeroCentresFourColumns() {
        ItemLayout grid = new ItemLayout(800, 480);
        grid.setSelection(0);
        Point3 first = new Point3();
        Point3 last = new Point3();
        Point3 below = new Point3();
        grid.getItemPosition(0, first);
        grid.getItemPosition(3, last);
        grid.getItemPosition(4, below);
        // Four columns centred on x = 0 put item 3 at the mirror of item 0, and item 4 starts a
        // second row under item 0, one thumb height plus a dot lower.
        assertEquals(-first.x, last.x, 0.001f);
        assertEquals(first.x, below.x, 0.001f);
        assertEquals(screen.getThumbHeightB() + screen.getDotSize(), below.y - first.y, 0.001f);
    }
}
