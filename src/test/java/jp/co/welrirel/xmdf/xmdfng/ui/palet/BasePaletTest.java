package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.welrirel.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a palette frame minimises to its button, restores, and keeps its position in PaletteCofig. */
@RunWith(RobolectricTestRunner.class)
public class BasePaletTest {

    @Test
    public void thePaletteMinimisesRestoresAndSavesItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarkPalet palet = new MarkPalet(activity);
        activity.setContentView(palet);
        palet.setVisiblePalette(true);
        shadowOf(Looper.getMainLooper()).idle();

        palet.portraitView.findViewById(ViewIds.markerCyanButton).performClick();
        palet.portraitView.findViewById(ViewIds.headerButton).performClick();
        assertTrue(palet.isMinimized());
        assertEquals(View.VISIBLE, palet.getMinButtonVisibility());

        palet.findViewById(ViewIds.palet_min_button).performClick();
        assertFalse(palet.isMinimized());
        assertTrue(palet.getMinButtonVisibility() != View.VISIBLE);

        // leaving the window stores the panel position under the palette's own prefix
        activity.setContentView(new FrameLayout(activity));
        SharedPreferences prefs = activity.getSharedPreferences("PaletteCofig", Context.MODE_PRIVATE);
        assertTrue(prefs.contains("MarkerLeft"));
        assertTrue(prefs.contains("MarkerTop"));
    }
}
