/*
 * Fades the table sprite's shared colour from a snapshot taken in animateTo towards a target, one
 * update per frame. The clock starts on the first update after animateTo, and the fade keeps
 * running until the colour is at the target and any waypoint has fired.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.ColorState;

/**
 * Fades the card table's colour to a target over a duration; the waypoint, if any, fires once the
 * elapsed time reaches its position.
 */
class FadeAnimator {
    final DeskTableSprite outer;

    private final ColorState from = new ColorState();
    private final ColorState target = new ColorState();
    private int duration;
    /**
     * A value of -1 makes the next update take its time as the start, so elapsed is 0 on that
     * frame.
     */
    private long startTime = -1;
    private boolean running = false;
    private Waypoint waypoint;

    FadeAnimator(DeskTableSprite sprite) {
        this.outer = sprite;
    }

    void animateTo(ColorState color, int duration, Waypoint node) {
        from.set(outer.color);
        target.set(color);
        this.duration = duration;
        this.startTime = -1;
        this.waypoint = node;
        if (node != null) {
            // Clears the fired flag so that a reused waypoint fires again.
            node.setFired(false);
        }
        running = true;
    }

    /**
     * @return true while the fade is still running
     */
    boolean update(long time) {
        if (!running) {
            return false;
        }
        if (startTime < 0) {
            startTime = time;
        }
        long elapsed = time - startTime;
        // A duration of zero or less jumps straight to the target; for example, 50 ms into a 200
        // ms fade gives t = 0.25.
        float t = duration > 0 ? Math.min(1.0f, (float) elapsed / duration) : 1.0f;
        outer.color.set(MotionUtils.lerp(from.red, target.red, t), MotionUtils.lerp(from.green, target.green, t),
                MotionUtils.lerp(from.blue, target.blue, t), MotionUtils.lerp(from.alpha, target.alpha, t));
        if (waypoint != null && !waypoint.isFired() && elapsed >= waypoint.getPosition()) {
            waypoint.setFired(true);
            waypoint.onReached(outer.getTimeline());
        }
        // A waypoint placed after the duration keeps the fade running at the target colour until
        // it fires.
        if (t >= 1.0f && (waypoint == null || waypoint.isFired())) {
            running = false;
        }
        return true;
    }
}
