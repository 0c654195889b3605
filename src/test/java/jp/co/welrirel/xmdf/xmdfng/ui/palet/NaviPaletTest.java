package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation palette lists the book's contents from its provider (HTML and image books give a list; the text
 * books of ViewerJobsTest, whose arrow and seek bar are tapped there through the viewer, give none).
 */
@RunWith(RobolectricTestRunner.class)
public class NaviPaletTest {

    private final List<String> calls = new ArrayList<String>();

    /** The page's navigation, as the reading view provides it: two chapters. */
    private final NaviControl book = new Recorder(calls)
            .answer("getTableList", new ArrayList(Arrays.asList("Chapter 1", "Chapter 2"))).as(NaviControl.class);

    @Test
    public void theContentsAreListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviPalet palet = new NaviPalet(activity);
        palet.setNaviEventListener(book);
        activity.setContentView(palet);
        assertEquals(2, ((ListView) palet.findViewById(ViewIds.navi_table_list)).getAdapter().getCount());
        assertTrue(calls.toString().contains("setNaviListener"));
    }

    /** Shown before the reading view has given it its navigation: it waits for it instead of failing. */
    @Test
    public void thePaletteShowsBeforeItsBookIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviPalet palet = new NaviPalet(activity);
        activity.setContentView(palet);
        palet.setNaviEventListener(book);
        assertEquals(2, ((ListView) palet.findViewById(ViewIds.navi_table_list)).getAdapter().getCount());
    }
}
