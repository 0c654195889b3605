package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 3: a web link to the store opens the store app through the jump scheme. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {

    private ActivityController<StoreLink> start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only create is run, so whatever the activity launches or finishes must happen within
        // onCreate.
        return Robolectric.buildActivity(StoreLink.class, intent).create();
    }

    @Test
    public void webPathIsRewrittenToTheDevicePath() {
        StoreLink activity = start("http://store.example/web/book?id=7").get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("jump://storeapp/?url=http://store.example/device/book?id=7", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherPathIsWrappedUnchanged() {
        StoreLink activity = start("http://store.example/top").get();
        assertEquals("jump://storeapp/?url=http://store.example/top",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherHostStartsNothing() {
        StoreLink activity = start("http://other.example/web/book").get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
