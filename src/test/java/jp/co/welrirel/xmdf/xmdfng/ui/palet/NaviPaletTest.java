package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the navigation palette lists the contents and moves the page by arrow and seek bar. */
@RunWith(RobolectricTestRunner.class)
public class NaviPaletTest {

    private final List<String> calls = new ArrayList<String>();

    /** The page's navigation, as the reading view provides it: two chapters over 100 pages. */
    private final NaviControl book = new Recorder(calls).answer("moveNext", Boolean.TRUE)
            .answer("getTableList", new ArrayList(Arrays.asList("Chapter 1", "Chapter 2")))
            .answer("getMaxPage", Integer.valueOf(100)).answer("getLabel 30", "p30").as(NaviControl.class);
    private final PaletteListener errors = new Recorder(calls).as(PaletteListener.class);

    @Test
    public void theContentsAreListedAndThePageMovesByArrowAndSeekBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviPalet palet = new NaviPalet(activity);
        palet.setPaletEventListener(errors);
        palet.setNaviEventListener(book);
        activity.setContentView(palet);
        assertEquals(2, ((ListView) palet.findViewById(ViewIds.navi_table_list)).getAdapter().getCount());
        assertTrue(calls.toString().contains("setNaviListener"));

        palet.findViewById(ViewIds.navi_down_button).performClick();
        assertTrue(calls.toString(), calls.contains("moveNext"));

        palet.setNaviMaxSize(100);
        SeekBar bar = (SeekBar) palet.findViewById(ViewIds.navi_seekbar);
        bar.setProgress(30);
        assertEquals("p30", ((TextView) palet.findViewById(ViewIds.navi_page_label)).getText().toString());
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(calls.toString(), calls.contains("jumpByRate 30"));
        assertTrue(calls.toString(), !calls.toString().contains("onPaletException"));
    }
}
