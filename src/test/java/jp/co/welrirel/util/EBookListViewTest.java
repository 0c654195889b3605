/*
 * Puts an EBookListView with 40 text rows into a bare Activity at 480 by 800, then sets the fields
 * that its edge snapping reads before each test. snapToEdge either starts a bounce, tracked by the
 * bouncing field, or stops at once. In both shown cases the scroll-stop listener counts one stop.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 18: the bounce list that the shelf, download and notice lists extend. */
@RunWith(RobolectricTestRunner.class)
public class EBookListViewTest {

    private EBookListView list;
    private int stops;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new EBookListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            rows.add("book " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        ShadowLooper.idleMainLooper();
        // The page height is taken from the laid-out list, which the idle above produced; before
        // layout, getHeight would be 0.
        list.pageHeight = list.getHeight();
        list.scrollDurationFactor = 400;
        list.setOnScrollStopListener(new FinishListener() {
            public void onFinished() {
                stops++;
            }
        });
    }

    @Test
    public void bounceAtTheTopEndsOnTheSecondRowAndReportsTheStop() {
        assertEquals(0, list.getFirstVisiblePosition());
        // At position 0 the list is at its top edge, so a bounce starts and keeps running until
        // the looper is idled.
        list.snapToEdge();
        assertTrue(list.bouncing);
        ShadowLooper.idleMainLooper();
        assertFalse(list.bouncing);
        // The bounce ends with the second row selected, and the stop is reported only once.
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals(1, stops);
    }

    @Test
    public void awayFromBothEdgesItStopsAtOnce() {
        // Row 20 of 40 is away from both ends, so snapToEdge below stops without a bounce and
        // marks the list as needing a refresh.
        list.setSelection(20);
        ShadowLooper.idleMainLooper();
        list.snapToEdge();
        assertFalse(list.bouncing);
        assertEquals(1, stops);
        assertTrue(list.needsRefresh);
    }
}
