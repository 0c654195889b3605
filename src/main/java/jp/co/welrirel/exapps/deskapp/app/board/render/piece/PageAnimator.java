package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.graphics.scene.ColorState;

/**
 * Timeline of the piece list: the open of a tapped piece fires the page commands of the owner's
 * listener (focus, open, tap), a scroll ends by enabling the current page, and a piece's tint can
 * be flashed on the piece's own overlay controller.
 */
class PageAnimator {
    static final int OPEN_DURATION = 500;
    static final int FLASH_DURATION = 100;

    final ListViewSprite owner;

    /**
     * Index of the page the running animation is for, -1 when none.
     */
    int currentPage = -1;

    private AnimationController sequence;

    PageAnimator(ListViewSprite owner) {
        this.owner = owner;
        sequence = new AnimationController();
    }

    /**
     * Builds an RGBA track from one color at time 0 to the other at the duration.
     */
    PropertyAnimation createTransform(ColorState from, ColorState to, int duration) {
        KeyFrameSequence track = new KeyFrameSequence(4);
        float[] fromRgba = new float[4];
        MotionUtils.packQuad(from, fromRgba);
        float[] toRgba = new float[4];
        MotionUtils.packQuad(to, toRgba);
        track.addKeyFrame(0, fromRgba);
        track.addKeyFrame(duration, toRgba);
        return new PropertyAnimation(track, 0);
    }

    /**
     * Drops the tracks and waypoints of an earlier run.
     */
    void reset() {
        sequence.reset();
        sequence.resetTracks();
        sequence.clearWaypoints();
    }

    /**
     * Opens a page: focus at the start, open halfway, tap at the end, then the given end waypoint.
     */
    void animateOpen(int index, Waypoint end) {
        reset();
        currentPage = index;
        sequence.addWaypoint(new ItemSelectAnimation(this, 0.0f, index));
        sequence.addWaypoint(new ItemFocusAnimation(this, OPEN_DURATION / 2, index));
        sequence.addWaypoint(new ItemCenterAnimation(this, OPEN_DURATION, index));
        sequence.addWaypoint(end);
        sequence.cancel();
    }

    /**
     * Scroll to a page over the duration; at its end the page is enabled.
     */
    void animateScroll(int index, int duration) {
        reset();
        currentPage = index;
        sequence.addWaypoint(new OffsetEndAnimation(this, duration));
        sequence.cancel();
    }

    /**
     * Flashes a piece from one tint to the other, then back from gray to white.
     */
    void animateFlash(DisplayItem item, ColorState from, ColorState to) {
        AnimationController flash = item.getOverlay();
        flash.reset();
        flash.clearWaypoints();
        flash.resetTracks();
        item.onColorChanged(createTransform(from, to, FLASH_DURATION));
        flash.addWaypoint(new TitleRedrawAnimation(this, FLASH_DURATION, item));
        flash.cancel();
    }

    boolean update(long time) {
        return sequence.update(time);
    }

    boolean isRunning() {
        return sequence.getState() != AnimationController.STATE_IDLE;
    }
}
