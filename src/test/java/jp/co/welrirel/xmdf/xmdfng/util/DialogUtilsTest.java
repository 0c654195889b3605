package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: viewer notices are shown as toasts in toast_layout, at most one per two seconds. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void aNoticeIsShownOnceAndARepeatWithinTheWindowIsDropped() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // the notice toasts are throttled to one per two seconds across the whole run, on the wall clock
        // (System.currentTimeMillis, which Robolectric does not fake): wait until an earlier toast's window is over
        Thread.sleep(2100);
        DialogUtils.showToastResId(context, ResourceIds.markFinishMessage);
        DialogUtils.showToastText(context, "second notice");

        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) toast.getView().findViewById(ViewIds.toast_text);
        assertEquals(context.getString(ResourceIds.markFinishMessage), text.getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
