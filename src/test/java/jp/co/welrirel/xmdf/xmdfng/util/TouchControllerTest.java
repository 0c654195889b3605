package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.RenderCallback;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 10: a page turn request goes to the page when it has one, to the next view when it has
 * not, and to the start-of-content notice before the first page.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchControllerTest {

    private final List<String> calls = new ArrayList<String>();

    private TouchController controller(Activity activity, boolean hasNextPage, boolean canMove) {
        PageViewer page = new Recorder(calls).answer("canTurnPage", Boolean.TRUE)
                .answer("hasPage true", Boolean.valueOf(hasNextPage)).answer("isTouchEnabled", Boolean.TRUE).as(PageViewer.class);
        TouchController touch = new TouchController(activity, page);
        touch.setPager(new Recorder(calls).answer("canMoveNext", Boolean.valueOf(canMove)).as(ViewMoveListener.class));
        touch.attachView(new Recorder(calls).as(RenderCallback.class), new View(activity), null);
        return touch;
    }

    @Test
    public void aPageThatExistsIsTurned() {
        TouchController touch = controller(Robolectric.buildActivity(Activity.class).setup().get(), true, true);
        assertTrue(touch.tryPageTurn(true));
        assertTrue(calls.contains("onPageTurnStart true"));
        assertEquals(1, touch.getTouchState());
        assertFalse(calls.contains("moveNext"));
    }

    @Test
    public void afterTheLastPageTheNextViewIsOpened() {
        TouchController touch = controller(Robolectric.buildActivity(Activity.class).setup().get(), false, true);
        assertTrue(touch.tryPageTurn(true));
        assertTrue(calls.contains("onPageScroll"));
        assertTrue(calls.contains("moveNext"));
    }

    @Test
    public void beforeTheFirstPageTheStartIsShown() throws InterruptedException {
        // the notice toasts are throttled to one per two seconds across the whole run, on the wall clock
        // (System.currentTimeMillis, which Robolectric does not fake): wait until an earlier toast's window is over
        Thread.sleep(2100);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchController touch = controller(activity, false, false);
        assertFalse(touch.tryPageTurn(false));
        assertTrue(calls.contains("start"));
        TextView notice = (TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.toast_text);
        assertEquals(activity.getString(ResourceIds.START_OF_CONTENT), notice.getText().toString());
    }
}
