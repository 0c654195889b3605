package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: the dictionary's magnifier shows the page picture at the touch while enabled and hides
 * when the touch ends or the palette dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoupeViewManagerTest {

    @Test
    public void theLoupeFollowsTheTouchWhileEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoupeViewManager loupe = new LoupeViewManager(activity);
        activity.setContentView(loupe);
        shadowOf(Looper.getMainLooper()).idle();

        final Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        final List<String> calls = new ArrayList<String>();
        // the page view's picture source, as XmdfUIActivity connects it
        loupe.setOnLoupeViewListener(new LoupeCallback() {
            public Bitmap getBitmap() {
                calls.add("bitmap");
                return page;
            }

            public void onError(Exception exc) {
                calls.add("error " + exc);
            }

            public boolean isAvailable() {
                return true;
            }
        });
        LoupeListener control = loupe.getLoupeCallback();
        control.setEnabled(true);

        long now = SystemClock.uptimeMillis();
        loupe.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        View lens = loupe.getChildAt(0);
        assertEquals(View.VISIBLE, lens.getVisibility());
        assertTrue(calls.contains("bitmap"));

        loupe.handleTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        assertEquals(View.INVISIBLE, lens.getVisibility());

        loupe.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 50, 60, 0));
        control.dismiss();
        assertEquals(View.INVISIBLE, lens.getVisibility());
        assertTrue(calls.toString(), !calls.toString().contains("error"));
    }
}
