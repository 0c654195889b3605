package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.MarkerControl;
import jp.co.welrirel.xmdf.xmdfng.util.PaletteColorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: the marker palette from PaletteColorManager.createPalet picks a colour for the page's
 * marker control, keeps it, switches pen and loupe mode, and ends marker mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkPaletTest {

    private final List<String> calls = new ArrayList<String>();
    /** The page view's side of the marker palette, as the reading view provides it. */
    private final MarkerControl page = new Recorder(calls).answer("isMarkVisible", Boolean.TRUE).as(MarkerControl.class);

    @Test
    public void aColourIsPickedKeptAndMarkerModeEnds() throws InterruptedException {
        // the notice toasts are throttled to one per two seconds across the whole run, on the wall clock
        // (System.currentTimeMillis, which Robolectric does not fake): wait until an earlier toast's window is over
        Thread.sleep(2100);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaletteColorManager colors = new PaletteColorManager(activity);
        colors.setXmdfMarkListener(page);
        MarkPalet palet = colors.createPalet();
        activity.setContentView(palet);
        palet.setVisibility(View.VISIBLE);
        // attaching hands the current colour to the page
        assertTrue(calls.contains("setMarkColor " + PaletteColorManager.DEFAULT_COLOR));

        palet.portraitView.findViewById(ViewIds.markerBlueButton).performClick();
        assertTrue(calls.contains("setMarkColor " + 0x89bbff));
        assertEquals(0x89bbff, colors.getJumpCount());
        assertEquals(0x89bbff, new PaletteColorManager(activity).loadColor());

        CompoundButton loupe = (CompoundButton) palet.portraitView.findViewById(ViewIds.loupeRadio);
        loupe.setChecked(true);
        loupe.setChecked(false);
        assertTrue(calls.contains("enablePenMode"));
        assertTrue(calls.contains("enableLoupeMode"));

        palet.portraitView.findViewById(ViewIds.defaultButton).performClick();
        assertTrue(calls.contains("clearMode"));
        assertEquals(View.GONE, palet.getVisibility());
        TextView notice = (TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.toast_text);
        assertEquals(activity.getString(ResourceIds.markFinishMessage), notice.getText().toString());
    }
}
