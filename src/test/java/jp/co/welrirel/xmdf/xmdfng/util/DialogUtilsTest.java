package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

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
    public void aNoticeIsShownOnceAndARepeatWithinTheWindowIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        // the throttle is static, so a toast of an earlier test in the run could still hold it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogUtils.showToastResId(context, ResourceIds.markFinishMessage);

        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) toast.getView().findViewById(ViewIds.toast_text);
        assertEquals(context.getString(ResourceIds.markFinishMessage), text.getText().toString());

        DialogUtils.showToastText(context, "second notice");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
