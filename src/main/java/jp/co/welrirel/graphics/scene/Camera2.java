package jp.co.welrirel.graphics.scene;

import android.os.Bundle;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Animated;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.PropertyAnimation;

/**
 * Helper structure looking after camera view transformation.
 *
 */
public class Camera2 implements Animated {
    public float eyeX;
    public float eyeY;
    public float eyeZ;
    public float targetX;
    public float targetY;
    public float targetZ;
    /** Up vector of the view; the camera never rolls it. */
    public float upX = 0;
    public float upY = 1;
    public float upZ = 0;

    public float tilt;
    public float zoomScale;
    public float roll;

    /** View-relative horizontal focus point. */
    public static final float ORIGIN_X = 0;
    /** View-relative vertical focus point. */
    public static final float ORIGIN_Y = 0;
    /** View-relative depth from top view to be at 100% screen density */
    public static final float ORIGIN_Z = 8.0f;

    static private final float PORTRAIT_ASPECT = 2f / 3f;
    static private final float LANDSCAPE_ASPECT = 3f / 2f;

    private int halfWidth;
    private int halfHeight;
    private float tanHalfFov;

    private float[] currentPosition = new float[3];
    private float[] targetPosition = new float[3];

    private float pixelScale;
    private float inversePixelScale;

    private KeyFrameSequence animator;
    private AnimationController motionState;
    private CameraListener listener;
    private int lastSentTilt = 0;

    /** Current zoom level */
    public float zoom;

    /** Current camera vertical FOV in degrees */
    public float fieldOfView;

    /** Viewport width in pixel */
    public int viewWidth;

    /** Viewport height in pixel */
    public int viewHeight;

    /** Camera viewport aspect ratio */
    public float aspectRatio;

    /** Aspect factor chosen by orientation: landscape or portrait constant. */
    public float aspectFactor;

    /**
     * Calculate camera FOV, to keep all pixels within the viewport be precisely 1:1 stretches.
     * @param width the width of viewport.
     * @param height the height of viewport.
     * @param depth the distance from camera to character view
     * @param pixelScale pixels per meter conversion rate
     * @return the field of view for the camera asymptote.
     */
    public static float computeFieldOfView(int width, int height, float depth, float pixelScale) {
        // Only height and pixelScale feed the result; width and depth are ignored and the distance
        // is always ORIGIN_Z. Example: height 1200, pixelScale 100 gives a half world height of 6,
        // atan2(6, 8) is about 36.87 degrees, so the FOV is about 73.74.
        float halfWorldHeight = height / pixelScale / 2;
        double halfFieldOfView = Math.atan2(halfWorldHeight, (double)ORIGIN_Z);

        // The half angle is doubled to give the full vertical FOV in degrees, which setViewport
        // halves again for tanHalfFov.
        return (float)Math.toDegrees(halfFieldOfView) * 2;
    }

    /**
     * Reset all camera variables to their defaults.
     */
    public void resetValues () {
        eyeX = ORIGIN_X;
        eyeY = ORIGIN_Y;
        eyeZ = ORIGIN_Z;

        targetX = ORIGIN_X;
        targetY = ORIGIN_Y;
        targetZ = 0;

        tilt = 0;
        zoomScale = 1;
        roll = 0;

        // currentPosition and targetPosition are the arrays held by the key frames and the
        // animation, so they are zeroed in place rather than replaced.
        currentPosition[0] = 0;
        currentPosition[1] = 0;
        currentPosition[2] = 0;

        targetPosition[0] = 0;
        targetPosition[1] = 0;
        targetPosition[2] = 0;
    }

    /**
     * Construct camera object.
     *
     * @param width view width in pixels
     * @param height view height in pixels
     * @param depth the distance of eyeZ from targetZ
     * @param pixelScale scale to convert 1 unit to pixels.
     */
    public Camera2 (int width, int height, int depth, int pixelScale) {
        // The position arrays must be zeroed before reset() builds key frames from them.
        resetValues();
        setViewport(width, height, depth, pixelScale);
        zoom = 1f;
        // reset() needs the position arrays to exist and must run before any target setter,
        // because those setters use animator and motionState.
        reset();
    }

    /**
     * Notify camera to use dimensions for viewport
     * @param width screen buffer width
     * @param height screen buffer height
     * @param depth the amount of z-axis slice to use
     * @param pixelScale pixel density per unit.
     */
    public void setViewport (int width, int height, float depth, float pixelScale) {
        float fov = computeFieldOfView(width, height, depth, pixelScale);

        viewWidth = width;
        viewHeight = height;
        // A shift halves the size and drops any odd pixel, so a width of 1081 gives 540.
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        // A zero height would divide by zero, so the ratio falls back to 1.
        aspectRatio = height == 0? 1f: (float)width / (float)height;

        aspectFactor = width > height? LANDSCAPE_ASPECT: PORTRAIT_ASPECT;
        // With the FOV from computeFieldOfView this equals (height / pixelScale / 2) / ORIGIN_Z,
        // so projectToScreen scales a full view height to the world height at the origin depth.
        tanHalfFov = (float)Math.tan(Math.toRadians(0.5f * fov));

        pixelScaleInt = (int)pixelScale;
        viewDistance = (int)depth;

        this.pixelScale = pixelScale;
        // A pixelScale of zero makes this infinite, and scaleToWorld then returns infinity or NaN.
        this.inversePixelScale = 1f / pixelScale;
        fieldOfView = fov;
    }

    /**
     * Sync eye and target fields from the current animated position.
     */
    private void updateEyeFromTarget () {
        // ORIGIN_X is added twice to eyeX but once to targetX. Since ORIGIN_X is 0, eye and target
        // share an X value.
        eyeX = ORIGIN_X + ORIGIN_X + currentPosition[0];
        targetX = ORIGIN_X + currentPosition[0];
        eyeY = ORIGIN_Y + currentPosition[1];
        targetY = ORIGIN_Y + currentPosition[1];
        // The eye stays ORIGIN_Z in front of the target on the Z axis, so the view direction never
        // changes and only the position moves.
        eyeZ = ORIGIN_Z + currentPosition[2];
        targetZ = currentPosition[2];
    }

    private int pixelScaleInt;
    private int viewDistance;

    @Override
    public AnimationController getTimeline() {
        return null;
    }

    @Override
    public void attach(AnimationController controller) {
        // not supported.
    }

    @Override
    public void start() {
        // not supported.
    }

    @Override
    public void addTrack(PropertyAnimation animation) {
        // not supported.
    }

    @Override
    public void removeTrack(PropertyAnimation animation) {
        // not supported.
    }

    @Override
    public PropertyAnimation getTrack(int index) {
        // not supported.
        return null;
    }

    @Override
    public int getTrackCount() {
        // not supported.
        return 0;
    }

    @Override
    public void reset() {
        // The sequence works on three-component positions. Frame 0 is the current position and
        // frame 1 is the target position. Both start at time 0, so there is no motion until a
        // target setter sets frame 1's duration.
        animator = new KeyFrameSequence(3);
        animator.addKeyFrame(0, currentPosition);
        animator.addKeyFrame(0, targetPosition);
        PropertyAnimation positionAnimation = new PropertyAnimation(animator, 2);

        motionState = new AnimationController();
        // The controller writes interpolated values into currentPosition. This is the array that
        // updateEyeFromTarget reads.
        motionState.addAnimation(positionAnimation, currentPosition);
    }

    /**
     * Update camera interpolator
     * @param offsetX interpolation over time
     * @return animation running state
     */
    @Override
    public boolean update(long offsetX) {
        // The controller advances first so that eye and target reflect this step before the
        // listener is told.
        boolean running = motionState.update(offsetX);

        updateEyeFromTarget();
        if (null != listener) {
            // The tilt is the target Y offset turned into whole pixels with its sign flipped.
            // Example: targetY -0.25 at pixelScale 100 gives 25. The cast truncates toward zero.
            int tiltLevel = (int)(-targetY * pixelScale);

            // The listener is only called when the whole-pixel tilt changes, so small moves inside
            // one pixel send nothing.
            if (lastSentTilt != tiltLevel) {
                listener.onCameraUpdated(this, tiltLevel);
                lastSentTilt = tiltLevel;
            }
        }

        return running;
    }

    /**
     * Convert screen pixel dimension to eye-unit.
     * @param pixelLength length in pixels
     * @return length in camera world dimension
     */
    public float scaleToWorld (float pixelLength) {
        return (float)(pixelLength * inversePixelScale);
    }

    /** Return target Y-offset. */
    public float getTargetY() {
        // This returns the final target value, which can differ from the targetY field while an
        // animation is still running.
        return targetPosition[1];
    }

    /**
     * Convert camera world length to pixel dimensions.
     * @param size length of camera world dimension
     * @return pixel size
     */
    public float scaleToPixels (float size) {
        return (size * pixelScale);
    }

    /**
     * Compute view bounds offset by the camera target.
     * @param scrollX horizontal offset
     * @param scrollY vertical offset
     * @param scrollDx additional horizontal offset
     * @param scrollDy additional vertical offset
     * @return the calculated vertex-bounds for camera.
     */
    public Camera3 getViewBounds (float scrollX, float scrollY, float scrollDx, float scrollDy ) {
        // Right and bottom use the same target offset as left and top. The size of the bounds
        // therefore comes only from the scroll arguments.
        float left = ORIGIN_X + scrollX + targetX * pixelScale;
        float top = ORIGIN_Y + scrollY + targetY * pixelScale;
        float right = ORIGIN_X + scrollDx + targetX * pixelScale;
        float bottom = ORIGIN_Y + scrollDy + targetY * pixelScale;

        return (new Camera3(left, top, right, bottom));
    }

    /**
     * Translate pixel dimension to viewport (screen) coordinates.
     * @param x pixel dimension.
     * @param y pixel dimension.
     * @param z pixel dimension.
     * @param result receive 2-dimension screen dimension point.
     */
    public void mapToScreen (float x, float y, float z, Point3 result) {
        // Coordinates are first shifted so that the viewport centre becomes the origin.
        projectToScreen(x - halfWidth, y - halfHeight, z, result);

        // The target offset is added after projection, so it is not scaled by depth.
        result.x += ORIGIN_X + targetPosition[0];
        result.y += ORIGIN_Y + targetPosition[1];
    }

    /**
     * Translate pixel dimension to viewport (screen) coordinates.
     * @param x pixel dimension.
     * @param y pixel dimension.
     * @param z pixel dimension.
     * @param result receive 2-dimension screen dimension point.
     */
    public void projectToScreen (float x, float y, float z, Point3 result) {
        // Depth is measured from the eye: ORIGIN_Z plus the animated Z offset plus the point's own
        // z. Farther points get a larger scale.
        float scale = tanHalfFov * 2 * (ORIGIN_Z + currentPosition[2] + z);

        // Both axes divide by viewHeight, so horizontal and vertical units stay equal whatever the
        // aspect ratio. A viewHeight of zero yields infinity or NaN.
        result.x = (x / viewHeight) * scale;
        result.y = (y / viewHeight) * scale;
    }

    /**
     * Restore camera-transformation from bundle.
     * @param source the bundle
     */
    public void restoreState (Bundle source) {
        // Missing keys read as 0, which puts the target back at the origin.
        float targetX = source.getFloat(new String("Camera.mTargetPos[0]"));
        float targetY = source.getFloat(new String("Camera.mTargetPos[1]"));
        float targetZ = source.getFloat(new String("Camera.mTargetPos[2]"));

        // First the target and key frames are set, then the snap copies the target into current,
        // so a restore shows the saved view without animating to it.
        setTargetPosition(targetX, targetY, targetZ);
        syncCurrentToTarget();
    }

    /**
     * Save camera-transformation to bundle, intended for on-pause.
     * @param destination the bundle
     */
    public void saveState (Bundle destination) {
        destination.putFloat(new String("Camera.mTargetPos[0]"), targetPosition[0]);
        destination.putFloat(new String("Camera.mTargetPos[1]"), targetPosition[1]);
        destination.putFloat(new String("Camera.mTargetPos[2]"), targetPosition[2]);
    }

    /**
     * Reset camera-transition to match target position.
     */
    public void syncCurrentToTarget () {
        // The controller is reset before the copy so the animation cannot write its old values
        // back over the copied position.
        motionState.reset();
        System.arraycopy(targetPosition, 0, currentPosition, 0, 3);
        updateEyeFromTarget();
    }

    /**
     * Camera animation in progress.
     * @return state of camera animations
     */
    public boolean isMoving () {
        // State 1 is compared as a raw value from AnimationController.
        return motionState.getState() == 1;
    }

    /**
     * Set new view target.
     * @param viewx pixel dimension
     * @param viewy pixel dimension
     * @param viewz pixel dimension
     */
    public void setTargetPosition (float viewx, float viewy, float viewz) {
        // Unlike setTargetPositionNow, this sets an absolute target with zero duration.
        animateTargetPosition(viewx, viewy, viewz, 0, null);
    }

    /**
     * Displace the view target immediately by viewX,viewY,viewZ.
     * @param viewx pixel dimension
     * @param viewy pixel dimension
     * @param viewz pixel dimension
     */
    public void setTargetPositionNow (float viewx, float viewy, float viewz) {
        // Despite the name, this moves the target relative to its current value, with zero
        // duration.
        offsetTargetPosition(viewx, viewy, viewz, 0, null);
    }

    /**
     * Synchronize change in position of the position, displacing by viewX,viewY,viewZ
     * @param viewx pixel dimension
     * @param viewy pixel dimension
     * @param viewz pixel dimension
     * @param duration amount of time allocated for positional change [ms]
     * @param spline interpolator to be used for displacement interpolation
     */
    public void offsetTargetPosition (float viewx, float viewy, float viewz, int duration, Interpolator spline) {
        // The offset is added to the previous final target, not to the current position, so
        // repeated offsets during an animation add up.
        float newTargetX = (targetPosition[0] + viewx);
        float newTargetY = (targetPosition[1] + viewy);
        float newTargetZ = (targetPosition[2] + viewz);

        animateTargetPosition(newTargetX, newTargetY, newTargetZ, duration, spline);
    }

    /**
     * Animate the new viewport's viewX, viewY, viewZ.
     * @param viewX new view targetX dimension in pixels
     * @param viewY new view targetY dimension in pixels
     * @param viewZ new view targetZ dimension in pixels
     * @param duration amount of time allocated for positional change [ms]
     * @param spline interpolation to be used between current and end coordinates
     */
    public void animateTargetPosition (float viewX, float viewY, float viewZ, long duration, Interpolator spline) {
        // The target is written before the key frames are rebuilt because frame 1 is built from
        // this array.
        targetPosition[0] = viewX;
        targetPosition[1] = viewY;
        targetPosition[2] = viewZ;

        motionState.reset();
        // Frame 0 takes the current animated position, so a new animation continues from wherever
        // the last one stopped.
        animator.setKeyFrame(0, 0, currentPosition);
        animator.setKeyFrame(1, duration, targetPosition);
        animator.setInterpolator(spline);
        motionState.cancel();
    }

    /**
     *Screen position
     * @param x pixel dimension
     */
    public void setTargetX (float x) {
        animateTargetX(x, 0, null);
    }

    /**
     * Animated screen position
     * @param x pixel dimension
     * @param duration amount of time allocated for positional change [ms]
     * @param spline interpolation to be used between current and end coordinates
     */
    public void animateTargetX (float x, long duration, Interpolator spline) {
        // Only X changes. Y and Z keep the last target value, not the current position.
        targetPosition[0] = x;

        motionState.reset();
        animator.setKeyFrame(0, 0, currentPosition);
        animator.setKeyFrame(1, duration, targetPosition);
        animator.setInterpolator(spline);
        motionState.cancel();
    }

    /**
     *Screen position
     * @param y pixel dimension
     */
    public void setTargetY (float y) {
        animateTargetY(y, 0, null);
    }

    /**
     * Animated screen position
     * @param y pixel dimension
     * @param duration amount of time allocated for positional change [ms]
     * @param spline interpolation to be used between current and end coordinates
     */
    public void animateTargetY (float y, long duration, Interpolator spline) {
        targetPosition[1] = y;

        motionState.reset();
        animator.setKeyFrame(0, 0, currentPosition);
        animator.setKeyFrame(1, duration, targetPosition);
        animator.setInterpolator(spline);
        motionState.cancel();
    }

    /**
     *Screen position
     * @param z pixel dimension
     */
    public void setTargetZ (float z) {
        animateTargetZ(z, 0, null);
    }

    /**
     *Animated screen position
     * @param z pixel dimension
     * @param duration amount of time allocated for positional change [ms]
     * @param spline interpolation to be used between current and end coordinates
     */
    public void animateTargetZ (float z, long duration, Interpolator spline) {
        targetPosition[2] = z;

        motionState.reset();
        animator.setKeyFrame(0, 0, currentPosition);
        animator.setKeyFrame(1, duration, targetPosition);
        animator.setInterpolator(spline);
        motionState.cancel();
    }

    /**
     * Receive camera posture notifications.
     * @param listener valid or null handler
     */
    public void setListener (CameraListener listener) {
        this.listener = listener;
    }
}
