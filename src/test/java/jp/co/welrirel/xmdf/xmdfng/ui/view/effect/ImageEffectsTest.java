/*
 * Puts the fade and transition effects on an empty FrameLayout inside a fresh activity, then
 * checks the cover views they add and remove and the events they report. Each effect adds one
 * child to the layer on start and leaves none once it is cleared or finished. The shared listener
 * turns onStart and onEnd into strings in events, so order and end value can be compared as one
 * list. Looper time is advanced by hand, and the animations progress only as far as the idled
 * time.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: page and image changes are covered by the fade and transition effects and then removed. */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

    private FrameLayout layer;
    private final List<String> events = new ArrayList<String>();
    /**
     * onEnd's value is kept in the string, so the fade's reported end shows as "end -1".
     */
    private final EffectListener listener = new EffectListener() {
        public void onStart() {
            events.add("start");
        }

        public void onEnd(int value) {
            events.add("end " + value);
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layer = new FrameLayout(activity);
        activity.setContentView(layer);
    }

    @Test
    public void theFadeCoversThePageFadesOutAndIsCleared() {
        ImageFadeEffect fade = new ImageFadeEffect(layer);
        Bitmap page = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        fade.start(page);
        assertEquals(1, layer.getChildCount());

        fade.end(listener);
        // 500 ms of looper time lets the fade-out run to its end, after which both events are in
        // the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[start, end -1]", events.toString());

        fade.clear();
        assertEquals(0, layer.getChildCount());
        // clear recycles the bitmap that was given to start, so the caller's page cannot be drawn
        // afterwards.
        assertTrue(page.isRecycled());
    }

    @Test
    public void theTransitionRunsUntilFinishedAndThenTellsItsListener() throws Exception {
        ImageTransitionEffect transition = new ImageTransitionEffect(layer);
        transition.start(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), listener, true);
        assertTrue(transition.isRunning());
        assertEquals(1, layer.getChildCount());

        transition.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(transition.isRunning());
        assertEquals(0, layer.getChildCount());
        assertTrue(events.contains("start"));
    }

    /** The transition's cover is drawn opaque once its short fade has run, so it hides the page redrawn under it. */
    @Test
    public void theTransitionsCoverIsOpaqueAfterItsFade() throws Exception {
        ImageTransitionEffect transition = new ImageTransitionEffect(layer);
        transition.start(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), listener, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Transformation drawn = new Transformation();
        // The cover's animation is sampled at the current animation clock, 100 ms after start, and
        // its alpha must already be 1 there.
        layer.getChildAt(0).getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), drawn);
        assertEquals(1f, drawn.getAlpha(), 0f);
    }
}
