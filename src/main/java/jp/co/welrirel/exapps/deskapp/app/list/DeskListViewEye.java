/*
 * Works out which list items fall inside the camera's view and steers the camera's Y target over
 * the list. refreshRange takes the view box from computeBounds, searches item positions for the
 * indices inside it and pushes selection, load and visible ranges to the adapter, with clampRange
 * deciding when the visible range moves. scrollTo and alignToItem lock on the shared camera and
 * borrow scratch points from the pool, returning them in finally blocks. refresh stores the camera
 * target that flush restores, and advance eases currentOffset, which computeBounds reads, toward
 * the value given to setOffset.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;

public class DeskListViewEye {
    private static final String TAG = "DeskListViewEye";
    /**
     * Capacity of the scratch pool; alignToItem holds five points from it at once, the other
     * methods one each.
     */
    private static final int POOL_SIZE = 128;
    private final Camera2 view;
    private DeskListAdapter listener;
    private DeskListViewLayout params;
    private ObjectStack pool;
    /**
     * Index of the held item, or -1 for none; refreshRange shifts the view box only when this is
     * set and the adapter returns an item for it.
     */
    private int selectedIndex = -1;
    private float savedTargetY = 0;
    /**
     * Offsets in item heights, since computeBounds multiplies currentOffset by the item height.
     */
    private float currentOffset = 0;
    private float targetOffset = 0;

    public DeskListViewEye(Camera2 view, DeskListAdapter listener, DeskListViewLayout params) {
        this.view = view;
        this.listener = listener;
        this.params = params;
        initPool();
    }

    /**
     * Picks the visible range with hysteresis: while the bounds still cover the visible range
     * widened by three screens of items, cut to the cache, the bounds are kept; otherwise the
     * visible range is widened by five screens each side, cut to the cache. Example with 4 visible
     * items, visible 30..34 and cache 0..100: the check window is 18..46, so bounds 10..60 come
     * back unchanged, while bounds 20..60 fail and give 10..54.
     */
    private Range clampRange(Range visibleRange, Range boundsRange, Range cacheRange) {
        int FLOAT_MARGIN = getRenderer().getVisibleCount() * 5;
        int SCROLL_MARGIN = getRenderer().getVisibleCount() * 3;

        int dummyStart = Math.max(
                visibleRange.getStart() - SCROLL_MARGIN,
                cacheRange.getStart());

        int dummyEnd = Math.min(
                visibleRange.getEnd() + SCROLL_MARGIN,
                cacheRange.getEnd());

        if (boundsRange.getStart() <= dummyStart && dummyEnd <= boundsRange.getEnd()) {
            // Bounds range already covers the scroll margin
            return new Range(boundsRange.getStart(), boundsRange.getEnd());
        } else {
            return new Range(
                    Math.max(visibleRange.getStart() - FLOAT_MARGIN, cacheRange.getStart()),
                    Math.min(visibleRange.getEnd() + FLOAT_MARGIN, cacheRange.getEnd()));
        }
    }

    private void initPool() {
        pool = ObjectPools.createPool(POOL_SIZE);
    }

    /**
     * Call before flush, or flush restores a target Y of 0.
     */
    public void refresh() {
        savedTargetY = view.getTargetY();
    }

    public void setOffset(float fractionOffset) {
        targetOffset = fractionOffset;
    }

    public void scrollTo(float yLocal, float zoom, float rotation) {
        scrollTo(yLocal, zoom, rotation, 0);
    }

    /**
     * Moves the camera's target Y to yLocal after snapping it to the layout and pinning it to the
     * layout's offsets. yLocal is in world units: it is scaled to pixels for getSnappedOffset and
     * scaled back, and the pixel min and max offsets are scaled to world to match. Passing a
     * duration of 0 goes through the same path.
     */
    public void scrollTo(float yLocal, float zoom, float rotation, int duration) {
        Camera2 eye = getView();
        ObjectStack p = this.pool;

        // Locking the camera keeps the zoom write and target update together against other code
        // locking the same camera, such as alignToItem.
        synchronized (eye) {

            eye.zoom = zoom;

            Point3 yLocalPoint = (Point3) p.pop();

            try {
                yLocalPoint.y = view.scaleToWorld(getRenderer().getSnappedOffset(view.scaleToPixels(yLocal)));

                float worldMinY = view.scaleToWorld(getRenderer().getMinOffset());
                float worldMaxY = view.scaleToWorld(getRenderer().getMaxOffset());

                // Values at or beyond an end are pinned to that end first, so the animation never
                // aims past the layout's allowed offsets.
                if (yLocalPoint.y <= worldMinY) {
                    yLocalPoint.y = worldMinY;
                    eye.animateTargetY(yLocalPoint.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else if (yLocalPoint.y >= worldMaxY) {
                    yLocalPoint.y = worldMaxY;
                    eye.animateTargetY(yLocalPoint.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else {
                    eye.animateTargetY(yLocalPoint.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }
            } finally {
                p.push(yLocalPoint);
            }
        }
    }

    public void setSelected(int index) {
        this.selectedIndex = index;
    }

    protected Camera2 getView() {
        return view;
    }

    protected DeskListViewLayout getRenderer() {
        return params;
    }

    /**
     * Scrolls so items from itemFrom fit in the view. It walks from itemFrom with hitTest while
     * the current item's box, width by height centred on its world Y, pokes above or below the
     * mapped view corners, stops at index 0 or at the bounds end, then animates the camera by the
     * Y gap between the first and last items checked. A negative itemFrom only takes and returns
     * the pool points.
     */
    public void alignToItem(ListItem items, int itemFrom, float width, float height, Range bounds) {
        Camera2 eye = this.view;
        ObjectStack p = this.pool;
        int boundsEnd = bounds.getEnd();

        synchronized (eye) {
            Point3 position = (Point3) p.pop();
            Point3 eyeTopLeft = (Point3) p.pop();
            Point3 eyeBottomRight = (Point3) p.pop();
            Point3 ruleItemTopLeft = (Point3) p.pop();
            Point3 ruleItemBottomRight = (Point3) p.pop();

            try {

                if (itemFrom >= 0) {
                    float dataW = width / 2;
                    float dataH = height / 2;

                    eye.zoom = 2.0f;

                    // The corners from pixel 0,0 to viewWidth,viewHeight give the box each item is
                    // tested against; only its Y edges are compared.
                    eye.mapToScreen(
                            0, 0, 0,
                            eyeTopLeft);

                    eye.mapToScreen(
                            eye.viewWidth, eye.viewHeight, 0,
                            eyeBottomRight);

                    int itemPosition = itemFrom;
                    float targetYLocation = 0;
                    boolean reachedTop = false;
                    boolean reachedBottom = false;

                    do {
                        items.getItemPosition(itemPosition, position);

                        position.x = 0;

                        position.y = eye.scaleToWorld(position.y);

                        reachedTop = false;
                        reachedBottom = false;

                        if (itemPosition == itemFrom) {
                            targetYLocation = position.y;
                        }

                        ruleItemTopLeft.set(
                                position.x - dataW,
                                position.y - dataH,
                                0);

                        ruleItemBottomRight.set(
                                position.x + dataW,
                                position.y + dataH,
                                0);

                        // Top overflow is checked first, so an item overflowing both ends steps
                        // with the upward test. The flags are cleared every pass, so the loop ends
                        // on the first item that fits.
                        if (ruleItemTopLeft.y < eyeTopLeft.y) {
                            itemPosition = items.hitTest(itemPosition, 20);
                            reachedTop = true;
                        } else if (ruleItemBottomRight.y > eyeBottomRight.y) {
                            itemPosition = items.hitTest(itemPosition, 19);
                            reachedBottom = true;
                        }

                        // Index 0 and the bounds end stop the walk even while that item still
                        // overflows.
                        if (itemPosition == 0) {
                            // End of list
                            break;
                        } else if (itemPosition == boundsEnd) {
                            // Reached end of page
                            break;
                        }
                    } while ((reachedTop || reachedBottom));

                    // No animation if the walk never left itemFrom. Otherwise the shift is the
                    // first item's Y minus the last checked Y: 120 and 40 move the camera by 80
                    // over a duration of 500.
                    if (itemPosition != itemFrom) {
                        // Decelerate
                        eye.animateTargetPosition(0, targetYLocation - position.y, 0,
                                500,
                                MotionUtils.EXPONENTIAL_INTERPOLATOR);
                    }
                }
            } finally {
                p.push(position);
                p.push(eyeTopLeft);
                p.push(eyeBottomRight);
                p.push(ruleItemTopLeft);
                p.push(ruleItemBottomRight);
            }
        }
    }

    /**
     * Recomputes the adapter's ranges for the current view. Indices run from 0 to the sprite count
     * minus one, and the search needs item Y to grow with the index. Indices inside the view box
     * become the selection range; widened by the section index and clamped they become the load
     * range; clampRange then sets the visible range.
     */
    public void refreshRange(ListItem items, SelectionController select) {
        final Range range = listener.getVisibleRange();
        final Range boundsLock = listener.getBoundsRange();
        final ObjectStack p = this.pool;
        final int cacheSize = listener.getSprites();

        Camera3 eyeBounds = computeBounds();

        // MotionUtils.contains takes left, right, top, bottom: eyeTop holds the right edge and
        // eyeRight the top, which the held item's shift and the search below treat as a y.
        float eyeLeft = eyeBounds.getLeft();
        float eyeTop = eyeBounds.getRight();
        float eyeRight = eyeBounds.getTop();
        float eyeBottom = eyeBounds.getBottom();

        final Point3 position = (Point3) p.pop();

        try {

            BasicItem item = null;
            float dY = 0;

            // A held item may sit away from its layout slot; moving the box's Y edges by layout Y
            // minus held Y makes the search follow it, e.g. layout 300 and held 260 raise both
            // edges by 40.
            if (selectedIndex != -1
                    && (item = listener.getItem(selectedIndex)) != null) {

                items.getItemPosition(selectedIndex, position);

                final Point3 held = item.getPosition();

                dY = position.y - held.y;

                eyeRight += dY;
                eyeBottom += dY;
            }

            // Binary search for items that overlaps with the eye

            boolean reached_test = false;

            // The window is 0..remain, probed first at mid. A miss moves the last end down when
            // the item lies past the edge held in eyeRight and the first end up otherwise; the
            // loop stops once the midpoint equals the first end, leaving at most two indices for
            // the scan.
            final int remain = cacheSize - 1;
            int mid = (0 + remain) / 2;

            int position_epicentre = mid;
            int position_first = 0;
            int position_last = remain;
            int startIndex = 0;
            int endIndex = 0;

            while (position_epicentre != position_first) {
                items.getItemPosition(position_epicentre, position);

                if (MotionUtils.contains(eyeLeft, eyeTop, eyeRight, eyeBottom, position.x,
                        position.y)) {
                    reached_test = true;

                    startIndex = position_epicentre;
                    endIndex = position_epicentre;

                    break;
                }

                if (position.y > eyeRight) {
                    position_last = position_epicentre;
                } else {
                    position_first = position_epicentre;
                }

                position_epicentre = (position_first + position_last) / 2;
            }

            if (!reached_test) {
                // Scan the remaining window linearly
                for (int i = position_first; i <= position_last; i++) {

                    items.getItemPosition(i, position);

                    if (MotionUtils.contains(eyeLeft, eyeTop, eyeRight, eyeBottom,
                            position.x, position.y)) {

                        startIndex = i;
                        endIndex = i;

                        reached_test = true;
                        break;
                    }
                }
            }

            // From the hit, the start walks down and the end up until an item leaves the box, then
            // each steps back onto the last item inside. Running off 0..cacheSize-1 leaves -1 or
            // cacheSize, which the clamps fix.
            if (reached_test) {
                // Reverse move to beginning
                for (; startIndex >= 0 && startIndex < cacheSize; startIndex--) {

                    items.getItemPosition(startIndex, position);

                    if (!(MotionUtils.contains(eyeLeft, eyeTop, eyeRight, eyeBottom,
                            position.x, position.y))) {
                        startIndex++;
                        break;
                    }
                }

                // Forward move to end
                for (; endIndex >= 0 && endIndex < cacheSize; endIndex++) {

                    items.getItemPosition(endIndex, position);

                    if (!(MotionUtils.contains(eyeLeft, eyeTop, eyeRight, eyeBottom,
                            position.x, position.y))) {
                        endIndex--;
                        break;
                    }
                }

                if (startIndex < 0) {
                    startIndex = 0;
                }

                if (endIndex >= cacheSize) {
                    endIndex = cacheSize - 1;
                }
            } else {
                // The side of the last probe tells where the box lies. With a cache size of 0,
                // remain is -1 and mid 0, no probe or scan runs, and the result is -1..-1.
                if (position_epicentre > mid) {
                    // All items lie before
                    startIndex = cacheSize - 1;
                    endIndex = cacheSize - 1;
                } else {
                    // All items lie after
                    startIndex = -1;
                    endIndex = -1;
                }
            }

            // Set range
            synchronized (range) {
                if (listener != null) {
                    listener.setSelectionRange(startIndex, endIndex);
                }
            }

            if (listener != null) {
                listener.setSelectionRange(startIndex, endIndex);
            }

            // The section index is the margin on each side: hits 10..14 with margin 3 and cache
            // size 16 load 7..15 after clamping.
            int FIRST_MARGIN = items.getSectionIndex();
            int LAST_MARGIN = items.getSectionIndex();

            // Fill in buffer zone
            startIndex = startIndex - FIRST_MARGIN;
            endIndex = endIndex + LAST_MARGIN;

            if (startIndex < 0) {
                startIndex = 0;
            }

            if (endIndex >= cacheSize) {
                endIndex = cacheSize - 1;
            }

            listener.setLoadRange(startIndex, endIndex);

            Range target = clampRange(listener.getVisibleRange(),
                    listener.getBoundsRange(),
                    listener.getCacheRange());
            int startPosition = target.getStart();
            int endPosition = target.getEnd();

            synchronized (boundsLock) {
                listener.setVisibleRange(
                        startPosition,
                        endPosition);
            }

            // With no hit, the selection is cleared only after the load and visible ranges were
            // set from the fallback indices.
            if (!reached_test) {
                synchronized (range) {
                    if (listener != null) {
                        listener.setSelectionRange(-1, -1);
                    }
                }

                if (listener != null) {
                    listener.setSelectionRange(-1, -1);
                }
            }
        } finally {
            p.push(position);
        }
    }

    /**
     * Jumps back to the target saved by refresh, syncing the current position to it instead of
     * animating.
     */
    public void flush() {
        view.setTargetY(savedTargetY);
        view.syncCurrentToTarget();
    }

    /*
     * Moves the current offset toward the target offset.
     * Returns true while the offset is still changing.
     */
    public boolean advance(float alpha) {
        // A call that moves the offset returns true even if it lands exactly on the target; only
        // the next call returns false.
        boolean asleep = true;

        if (currentOffset != targetOffset) {
            currentOffset = MotionUtils.approachWithSpeed(currentOffset,
                    targetOffset, alpha);
            asleep = false;
        }

        return !asleep;
    }

    /**
     * Builds a world box of the view's full width, symmetric around 0 in Y before offsetY is
     * added, from the item count, height, gap and currentOffset.
     */
    public Camera3 computeBounds() {
        DeskListViewLayout params = this.params;

        int num = params.getItemCount();
        float drawingY = 0;
        float drawingW = 0;
        float drawingH = 0;

        // Example: 5 items of height 100, gap 10, offset 0 give Y 250 and edges ±260; 4 items give
        // Y 200 and edges ±205.
        if (num % 2 == 1) {
            // 1, 3, 5, 7, ...
            int c = num / 2;

            drawingY = (c + 0.5f + currentOffset) * params.getItemHeight();
            drawingW = params.getItemGap() * c + drawingY - 10.0f;
            drawingH = -drawingW;

        } else {
            // 2, 4, 6, 8, ...
            int c = num / 2;

            drawingY = (c + currentOffset) * params.getItemHeight();
            drawingW = params.getItemGap() * (c - 0.5f) + drawingY - 10.0f;
            drawingH = -drawingW;
        }

        drawingH += this.params.getOffsetY();
        drawingW += this.params.getOffsetY();

        float screenLeft = -getView().viewWidth / 2.0f;
        float screenRight = getView().viewWidth / 2.0f;

        Camera3 result = getView().getViewBounds(screenLeft, drawingH, screenRight, drawingW);

        return result;
    }

}
