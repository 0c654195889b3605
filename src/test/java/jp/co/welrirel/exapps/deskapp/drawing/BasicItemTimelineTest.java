package jp.co.welrirel.exapps.deskapp.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.graphics.scene.Point3;

/** Job 11, the sprite bases: an item's key-frame timeline moves it to its target. */
@RunWith(RobolectricTestRunner.class)
public class BasicItemTimelineTest {

    @Test
    public void moveToAnimatesThePositionToTheTargetIn500Ms() {
        BasicItem item = new BasicItem();
        item.reset();
        Point3 target = new Point3();
        target.set(10.0f, -4.0f, 0.0f);
        item.moveTo(target);

        item.update(1000L);
        item.update(1250L);
        // With no interpolator the move is linear: half way after 250 ms.
        assertEquals(5.0f, item.getPosition().x, 0.001f);
        assertEquals(-2.0f, item.getPosition().y, 0.001f);

        item.update(1600L);
        boolean running = item.update(1700L);
        assertEquals(10.0f, item.getPosition().x, 0.001f);
        assertEquals(-4.0f, item.getPosition().y, 0.001f);
        assertFalse(running);
    }
}
