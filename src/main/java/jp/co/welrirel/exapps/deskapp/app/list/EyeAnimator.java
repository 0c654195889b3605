/*
 * Animates a four-float color toward a target through an AnimationController and copies it into
 * the owner's painter on each update, while scrollTo forwards pixel offsets to the owner's list
 * eye. animate clears the controller and starts each track from the current color array, so a new
 * color picks up where the last one stopped.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.ColorState;

class EyeAnimator {
    public static final int DURATION_FAST = 500;
    public static final int DURATION_SLOW = 500;
    private AnimationController renderer;
    final DeskListViewSprite owner;

    /**
     * Current animated color, all components starting at 1; the controller writes into it and
     * update copies it out.
     */
    float[] color = new float[] {
            1.0f, 1.0f, 1.0f, 1.0f
    };

    public EyeAnimator(DeskListViewSprite _owner) {
        owner = _owner;

        renderer = new AnimationController();
    }

    /**
     * Two keyframes: the start color at time 0 and the end color at duration, each packed into a
     * fresh four-element array.
     */
    private PropertyAnimation buildTrack(ColorState startColor, ColorState endColor, int duration) {
        KeyFrameSequence sequence;

        sequence = new KeyFrameSequence(4);

        float[] startClrData = new float[4];
        float[] endClrData = new float[4];

        MotionUtils.packQuad(startColor, startClrData);
        MotionUtils.packQuad(endColor, endClrData);

        sequence.addKeyFrame(0, startClrData);
        sequence.addKeyFrame(duration, endClrData);

        PropertyAnimation animation = new PropertyAnimation(sequence, 0);

        return animation;
    }

    private void animate(ColorState end, int duration, Waypoint stopWith) {
        renderer.reset();
        renderer.resetTracks();
        renderer.clearWaypoints();

        ColorState begin = new ColorState();
        MotionUtils.unpackQuad(color, begin);

        // First track
        PropertyAnimation first = buildTrack(begin, end, duration);
        renderer.addAnimation(first, color);

        renderer.addWaypoint(stopWith);
        renderer.cancel();
    }

    /**
     * Scrolls the list's eye to the offset (pixels) over the duration; the waypoint, if any, is
     * reached when the camera stops.
     */
    public void scrollTo(float offset, int duration, Waypoint stopWith) {
        owner.eye.scrollTo(owner.camera.scaleToWorld(offset), owner.camera.zoom, 0, duration);
        owner.setScrollWaypoint(stopWith);
    }

    public boolean update(long deltaT) {
        boolean valueChanged = false;

        valueChanged |= renderer.update(deltaT);

        // The color reaches the painter on every call, whether or not the controller reported a
        // change.
        MotionUtils.unpackQuad(
                color,
                owner.painter.getColorState());

        return valueChanged;
    }
}
