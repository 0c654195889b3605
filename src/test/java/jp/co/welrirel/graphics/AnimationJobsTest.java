/*
 * Exercises the animation classes by passing explicit millisecond times to update calls instead of
 * waiting on a clock. The first test plays a three-component key-frame sequence into a float
 * buffer through AnimationController and watches a waypoint fire. The second checks that a
 * sequence's component count must fit its property. The third animates Camera2's target, collects
 * its tilt reports, saves and restores its state and maps a screen point into the scene.
 */
package jp.co.welrirel.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.CameraListener;
import jp.co.welrirel.graphics.scene.Point3;

/** Jobs 5 and 6: key-frame animation through AnimationController, and the animated camera. */
@RunWith(RobolectricTestRunner.class)
public class AnimationJobsTest {

    @Test
    public void controllerPlaysKeyFramesIntoBufferAndFiresWaypointAtEnd() {
        // Three components per frame fit PROPERTY_TRANSLATION; frames at 0 and 100 ms run from (0,
        // 0, 0) to (10, 20, 30).
        KeyFrameSequence seq = new KeyFrameSequence(3);
        seq.addKeyFrame(0, new float[] {0, 0, 0});
        seq.addKeyFrame(100, new float[] {10, 20, 30});
        seq.setInterpolator(MotionUtils.QUAD_OUT_INTERPOLATOR);
        float[] buf = new float[3];
        AnimationController controller = new AnimationController();
        // The animation writes its values into buf, which the test reads back after each update.
        controller.addAnimation(new PropertyAnimation(seq, PropertyAnimation.PROPERTY_TRANSLATION), buf);
        final List<Float> reached = new ArrayList<Float>();
        controller.addWaypoint(new Waypoint(100) {
            @Override
            public void onReached(AnimationController animator) {
                reached.add(getPosition());
                setFired(true);
            }
        });

        controller.cancel();
        // The first update after cancel() returns true and takes 1000 as the start time, so 1050
        // is half-way through the 100 ms sequence.
        assertTrue(controller.update(1000));
        assertEquals(AnimationController.STATE_PRESSED, controller.getState());
        controller.update(1050);
        Point3 point = new Point3();
        MotionUtils.unpackPoint(buf, point);
        // Quad-out at half time is 0.75 of the way.
        assertEquals(7.5f, point.x, 1e-4f);
        // 1 - (1 - 0.5)² = 0.75, so x is 0.75 × 10 = 7.5 and z is 0.75 × 30 = 22.5.
        assertEquals(22.5f, point.z, 1e-4f);

        // At 1100 the full 100 ms has passed and z sits exactly on the last frame, yet the
        // waypoint at 100 only fires on the following update, at 1150.
        controller.update(1100);
        assertEquals(30f, buf[2], 0f);
        assertTrue(reached.isEmpty());
        controller.update(1150);
        assertEquals(1, reached.size());
        // Past the last waypoint nothing moves any more and the controller falls back to idle.
        controller.update(1200);
        assertEquals(AnimationController.STATE_IDLE, controller.getState());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sequenceMustMatchTheComponentsOfItsProperty() {
        // A colour property takes a different number of components than the sequence's 3, so the
        // constructor throws.
        new PropertyAnimation(new KeyFrameSequence(3), PropertyAnimation.PROPERTY_COLOR);
    }

    @Test
    public void cameraAnimatesTargetAndReportsTilt() {
        Camera2 camera = new Camera2(480, 800, 8, 100);
        final List<Integer> tilts = new ArrayList<Integer>();
        camera.setListener(new CameraListener() {
            @Override
            public void onCameraUpdated(Camera2 updated, int tiltLevel) {
                tilts.add(tiltLevel);
            }
        });
        // Target y eases to -0.25 over 200 ms from the first update at 5000; 5100 is midway, and
        // by 5300 the camera has stopped.
        camera.animateTargetY(-0.25f, 200, MotionUtils.QUAD_OUT_INTERPOLATOR);
        camera.update(5000);
        assertTrue(camera.isMoving());
        camera.update(5100);
        assertTrue(camera.targetY < 0f && camera.targetY > -0.25f);
        camera.update(5200);
        camera.update(5300);
        assertFalse(camera.isMoving());
        assertEquals(-0.25f, camera.targetY, 1e-6f);
        // Once the motion ends, eyeY equals targetY exactly.
        assertEquals(camera.targetY, camera.eyeY, 0f);
        // The last tilt report for a target of -0.25 is 25.
        assertEquals(Integer.valueOf(25), tilts.get(tilts.size() - 1));

        Bundle state = new Bundle();
        camera.saveState(state);
        // A new camera of the same size gets targetY from the Bundle alone.
        Camera2 restored = new Camera2(480, 800, 8, 100);
        restored.restoreState(state);
        assertEquals(-0.25f, restored.targetY, 0f);

        // The view centre maps to the target; 400 px below it is 2 units at depth 0.
        Point3 onScreen = new Point3();
        restored.mapToScreen(240, 800, 0, onScreen);
        // x 240 is the centre of the 480-wide view, so it maps to 0.
        assertEquals(0f, onScreen.x, 1e-4f);
        assertEquals(-0.25f + 4f, onScreen.y, 1e-3f);
    }
}
