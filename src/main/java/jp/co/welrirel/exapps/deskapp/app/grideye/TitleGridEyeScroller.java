/*
 * Moves a camera over a grid of items laid out in rows and works out which items the camera shows.
 * Camera moves go through the camera's target Y: a snapped and clamped target, a walk that brings
 * an item into view, or a row jump. Each move locks on the camera and borrows scratch points from
 * a shared pool, which `finally` blocks give back. `updateVisibleItems` builds the viewport
 * rectangle from layout sizes and the animated `offset`, finds the items inside it by binary
 * search and then a short linear scan, and publishes the visible, prefetch and load ranges to the
 * adapter. `advanceOffset` must be called repeatedly to move `offset` toward `targetOffset`, and
 * that offset widens the viewport that `computeViewportRect` returns.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.sprite.grid.GridController;
import jp.co.welrirel.exapps.deskapp.table.GridLayout;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;

public class TitleGridEyeScroller extends GridController {

    private static final String TAG = "TitleGridEye";
    /**
     * Capacity of the scratch `Point3` pool; `scrollItemIntoView` alone borrows five points at
     * once.
     */
    private static final int POOL_SIZE = 128;
    private static final float INITIAL_OFFSET = 0.0f;

    /**
     * Also serves as the lock for every camera move made in this class.
     */
    private final Camera2 scroller;
    /**
     * Holds the item count and the item, visible, prefetch and load ranges that
     * `updateVisibleItems` reads and rewrites.
     */
    private TitleGridAdapter range;
    private ItemLayout state;

    private ObjectStack pool;

    /**
     * -1 means no focused item; any other value makes `updateVisibleItems` shift the viewport's y
     * bounds.
     */
    private int focusIndex = -1;

    /**
     * Counts in layout heights and is added to each half of the group-axis extent in
     * `computeViewportRect`; with offset 0.5 and height 100, each side grows by 50.
     */
    private float offset = INITIAL_OFFSET;
    private float targetOffset = INITIAL_OFFSET;

    /**
     * Row the camera stands on, as of the last update.
     */
    public int currentLevel = 0;

    public TitleGridEyeScroller(Camera2 scroller, TitleGridAdapter range, ItemLayout state) {
        super(scroller, range, state);
        this.scroller = scroller;
        this.range = range;
        this.state = state;
        initPool();
    }

    // Keeps the pending range while it still covers the current one with a small margin,
    // otherwise widens it around the current range, clamped to the requested range.
    private Range computeBounds(Range currentRange, Range pendingRange, Range request) {
        // With section index 2, current 10..20 and request 0..99, the needed span is 4..26; a
        // pending 0..30 covers it and is kept, while a current of 30..40 needs 24..46 and yields
        // 20..50.
        int margin = getState().getSectionIndex() * 5;
        int minGap = getState().getSectionIndex() * 3;
        int startRequest = Math.max(currentRange.getStart() - minGap, request.getStart());
        int endRequest = Math.min(minGap + currentRange.getEnd(), request.getEnd());

        if (pendingRange.getStart() <= startRequest && endRequest <= pendingRange.getEnd()) {
            return new Range(pendingRange.getStart(), pendingRange.getEnd());
        }

        return new Range(Math.max(currentRange.getStart() - margin, request.getStart()), Math.min(margin + currentRange.getEnd(), request.getEnd()));
    }

    public static final void loadItem(int index, ListItem source, Point3 dest) {
        source.getItemPosition(index, dest);
    }

    private void initPool() {
        pool = ObjectPools.createPool(POOL_SIZE);
    }

    protected Camera2 getScroller() {
        return scroller;
    }

    public void setTargetOffset(float targetOffset) {
        this.targetOffset = targetOffset;
    }

    public void scrollToPosition(float centerX, float zoom, float centerZ) {
        // A duration of 0 is passed through to `animateTargetY`.
        animateScrollTo(centerX, zoom, centerZ, 0);
    }

    public void animateScrollTo(float centerX, float zoom, float centerZ, int duration) {
        Camera2 scroller = getScroller();
        ObjectStack pool = this.pool;

        synchronized (scroller) {
            scroller.zoom = zoom;
            Point3 point = (Point3) pool.pop();
            try {
                // `centerX` goes to pixels, is snapped by the layout, and comes back to world
                // units, so the target lands on a layout-aligned offset.
                point.y = this.scroller.scaleToWorld(getState().snapOffset(this.scroller.scaleToPixels(centerX)));

                // Both bounds come from layout pixel sizes converted to world units; a target at
                // or beyond a bound is replaced by that bound.
                float minY = this.scroller.scaleToWorld(getState().getSpacing());
                float maxY = this.scroller.scaleToWorld(getState().getContentHeight());

                if (point.y <= minY) {
                    point.y = minY;
                    scroller.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else if (point.y >= maxY) {
                    point.y = maxY;
                    scroller.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else {
                    scroller.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }
            } finally {
                // Runs even if a conversion throws, so the pool never loses the borrowed point.
                pool.push(point);
            }
        }
    }

    public void setFocusIndex(int index) {
        this.focusIndex = index;
    }

    public void onItemSize(int index, Range size) {
    }

    public void scrollItemIntoView(ListItem source, int index, float width, float height, Range visibleRange) {
        Camera2 scroller = this.scroller;
        ObjectStack pool = this.pool;
        int last = visibleRange.getEnd();

        synchronized (scroller) {
            Point3 itemPosition = (Point3) pool.pop();
            Point3 cameraFrom = (Point3) pool.pop();
            Point3 cameraTo = (Point3) pool.pop();
            Point3 extentFrom = (Point3) pool.pop();
            Point3 extentTo = (Point3) pool.pop();

            try {
                if (index >= 0) {
                    float halfWidth = width / 2;
                    float halfHeight = height / 2;

                    // The zoom is forced to 2.0 whatever the current value is.
                    scroller.zoom = 2.0f;

                    state.getY();
                    state.getZ();

                    Camera3 rect = computeViewportRect();
                    cameraFrom.set(rect.getMin());
                    cameraTo.set(rect.getMax());

                    // Only y is converted to world units, matching the item y converted in the
                    // loop, so the comparisons share one unit.
                    cameraFrom.y = this.scroller.scaleToWorld(cameraFrom.y);
                    cameraTo.y = this.scroller.scaleToWorld(cameraTo.y);

                    float originY = 0;
                    int current = index;

                    // Walks from `index` through `source.hitTest` until an item overlaps the
                    // viewport's y span, or the walk reaches item 0 or the end of `visibleRange`.
                    for (;;) {
                        loadItem(current, source, itemPosition);
                        itemPosition.x = 0;
                        itemPosition.y = this.scroller.scaleToWorld(itemPosition.y);
                        if (current == index) {
                            originY = itemPosition.y;
                        }

                        extentFrom.set(itemPosition.x - halfWidth, itemPosition.y - halfHeight, 0);
                        extentTo.set(itemPosition.x + halfWidth, itemPosition.y + halfHeight, 0);

                        // The item lies wholly below the viewport's minimum y; the next branch
                        // covers an item wholly above its maximum.
                        if (extentTo.y < cameraFrom.y) {
                            current = source.hitTest(current, 20);
                            if (current == 0 || current == last) {
                                break;
                            }
                        } else if (extentFrom.y > cameraTo.y) {
                            current = source.hitTest(current, 19);
                            if (current == 0 || current == last) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // Shifts the camera by the y difference between the requested item and the
                    // item where the walk stopped, over 500 ms; with originY 40 and a stop at y
                    // 10, it shifts by +30.
                    if (current != index) {
                        scroller.offsetTargetPosition(0, originY - itemPosition.y, 0, 500,
                                MotionUtils.EXPONENTIAL_INTERPOLATOR);
                    }
                }
            } finally {
                // All five borrowed points go back, even when the walk throws.
                pool.push(itemPosition);
                pool.push(cameraFrom);
                pool.push(cameraTo);
                pool.push(extentFrom);
                pool.push(extentTo);
            }
        }
    }

    public void updateVisibleItems(ListItem source, SelectionController selectionController) {
        Range current = this.range.getVisibleRange();
        Range pending = this.range.getLoadRange();
        Range request = this.range.getItemRange();
        ObjectStack pool = this.pool;
        int size = this.range.getItemCount();
        // Resets the item range to the whole list on each call; an empty list gives -1..-1, which
        // `computeBounds` later clamps against.
        synchronized (request) {
            if (size > 0) {
                this.range.setItemRange(0, size - 1);
            } else {
                this.range.setItemRange(-1, -1);
            }
        }

        Camera3 rect = computeViewportRect();
        // The tests below take the x bounds first (left, top) and then the y bounds (right,
        // bottom), as MotionUtils.contains reads them.
        float left = rect.getLeft();
        float top = rect.getRight();
        float right = rect.getTop();
        float bottom = rect.getBottom();

        Point3 itemPosition = (Point3) pool.pop();
        try {
            if (focusIndex != -1) {
                BasicItem focusedItem = this.range.getItem(focusIndex);
                if (focusedItem != null) {
                    source.getItemPosition(focusIndex, itemPosition);
                    // Gap between the position the source reports and the item's stored position;
                    // adding it to the y bounds moves the viewport by that amount.
                    float offset = itemPosition.y - focusedItem.getPosition().y;
                    right += offset;
                    bottom += offset;
                }
            }

            int startTerms = 0;
            int lastTerms = (size - 1);
            // This midpoint is also the split used when nothing is found. With size 0 it is (0 +
            // -1) / 2, which Java truncates to 0.
            int anchorIndex = (startTerms + lastTerms) / 2;

            int anchor = 0;
            int probe = anchorIndex;
            int resolved = -1;
            boolean matched = false;

            // Binary search for any item lying inside the viewport.
            while (true) {
                // Stops once the window holds at most two items, because the midpoint then equals
                // the start; for window 4..5 the probe is 4. That start item is not tested here,
                // and the linear scan below covers it.
                if (probe == startTerms) {
                    resolved = probe;
                    break;
                }

                loadItem(probe, source, itemPosition);

                if (MotionUtils.contains(left, top, right, bottom, itemPosition.x, itemPosition.y)) {
                    matched = true;
                    anchor = probe;
                    resolved = probe;
                    break;
                }

                int searchStart;
                int searchEnd;

                // An item beyond `right` sends the search to earlier indices, otherwise to later
                // ones. The probe stays a window endpoint, so the window halves until the stop
                // above.
                if (itemPosition.y > right) {
                    searchStart = startTerms;
                    searchEnd = probe;
                } else {
                    searchStart = probe;
                    searchEnd = lastTerms;
                }

                startTerms = searchStart;
                lastTerms = searchEnd;
                probe = (searchStart + searchEnd) / 2;
            }

            if (!matched) {
                // Scans the at most two items left in the window; with an empty list the window is
                // 0..-1, and the loop does not run.
                for (anchor = startTerms; anchor <= lastTerms; ++anchor) {
                    source.getItemPosition(anchor, itemPosition);
                    if (MotionUtils.contains(left, top, right, bottom, itemPosition.x, itemPosition.y)) {
                        matched = true;
                        resolved = anchor;
                        break;
                    }
                }
            }

            int start;
            int end;

            if (matched) {
                // Extends outward from the hit until the first item outside the viewport and steps
                // back one. For size 10 with items 3..6 inside and a hit at 5, this gives 3..6; if
                // every item is inside, the walks run to -1 and 10 and are clamped to 0 and 9.
                for (start = resolved; start >= 0 && start < size; --start) {
                    loadItem(start, source, itemPosition);
                    if (!MotionUtils.contains(left, top, right, bottom, itemPosition.x, itemPosition.y)) {
                        start += 1;
                        break;
                    }
                }

                for (end = anchor; end >= 0 && end < size; ++end) {
                    loadItem(end, source, itemPosition);
                    if (!MotionUtils.contains(left, top, right, bottom, itemPosition.x, itemPosition.y)) {
                        end -= 1;
                        break;
                    }
                }

                if (start < 0) {
                    start = 0;
                }

                if (end >= size) {
                    end = size - 1;
                }
            } else if (resolved > anchorIndex) {
                start = (size - 1);
                end = (size - 1);
            } else {
                start = -1;
                end = -1;
            }

            synchronized (current) {
                this.range.setVisibleRange(start, end);
            }

            if (this.range != null) {
                this.range.setVisibleRange(start, end);
            }

            // Widens the visible range by the source's section index on each side, clamped to the
            // list; visible 3..6 with 2 and size 8 gives 1..7.
            int prefetchStart = start - source.getSectionIndex();
            int prefetchEnd = end + source.getSectionIndex();

            if (prefetchStart < 0) {
                prefetchStart = 0;
            }

            if (prefetchEnd >= size) {
                prefetchEnd = size - 1;
            }

            this.range.setPrefetchRange(prefetchStart, prefetchEnd);

            // Uses the ranges just written, so the load range follows this call's visible range.
            Range recomputed = computeBounds(this.range.getVisibleRange(), this.range.getLoadRange(), this.range.getItemRange());
            int startLoadIndex = recomputed.getStart();
            int endLoadIndex = recomputed.getEnd();

            synchronized (pending) {
                this.range.setLoadRange(startLoadIndex, endLoadIndex);
            }

            // A hit leaves the published ranges as they are; otherwise the visible range is
            // cleared after the load range has already been taken from the estimate.
            if (matched) {
                return;
            }

            synchronized (current) {
                this.range.setVisibleRange(-1, -1);
            }

            if (this.range != null) {
                this.range.setVisibleRange(-1, -1);
            }

        } finally {
            pool.push(itemPosition);
        }
    }

    protected GridLayout getState() {
        return state;
    }

    /**
     * @return the camera offset in pixels of a row
     */
    public float getOffset(int level) {
        return state.indexToOffset(level);
    }

    /**
     * @return the row the camera stands on when it is at the pixel offset y
     */
    public int getLevelAt(float y) {
        return state.offsetToIndex(y);
    }

    /**
     * Takes the row the camera now stands on as the current level.
     */
    public void update() {
        currentLevel = state.offsetToIndex(scroller.scaleToPixels(scroller.getTargetY()));
    }

    /**
     * Moves the camera over 500 ms just far enough that the rows shown hold the item; it stays
     * where it is if they already do. A negative index moves nothing. The zoom is set as given.
     */
    public void applyLevel(ItemLayout layout, int index, float zoom, float speed, Range range) {
        if (index >= 0) {
            Camera2 scroller = this.scroller;
            synchronized (scroller) {
                scroller.zoom = zoom;
                int minIndex = layout.getMinIndex();
                int maxIndex = layout.getMaxIndex();
                int layer = layout.getItemLayer(index);
                // The rows shown run from first to last; for 3 rows and the item on row 7, the
                // camera may stand on rows 5 to 7.
                int first = MotionUtils.clampInt(layer - layout.getGroupIndex() + 1, minIndex, maxIndex);
                int last = MotionUtils.clampInt(layer, minIndex, maxIndex);
                // The row the camera now stands on, found from its target y in pixels.
                int current = layout.offsetToIndex(scroller.scaleToPixels(scroller.getTargetY()));
                int target = first;
                // A camera before `first` moves to `first`, one after `last` moves to `last`, and
                // one in between stays put; with rows 5..7, row 3 goes to 5 and row 9 goes to 7.
                if (current >= first) {
                    if (current <= last) {
                        return;
                    }
                    target = last;
                }
                scroller.animateTargetY(scroller.scaleToWorld(layout.indexToOffset(target)), 500L,
                        MotionUtils.EXPONENTIAL_INTERPOLATOR);
            }
        }
    }

    public boolean advanceOffset(float incrementAmount) {
        if (offset != targetOffset) {
            // Each call steps `offset` toward the target by `incrementAmount`. It returns true
            // when a step was taken and false only once `offset` equals the target exactly.
            offset = MotionUtils.approachWithSpeed(offset, targetOffset, incrementAmount);
            return true;
        }
        return false;
    }

    public Camera3 computeViewportRect() {
        GridLayout layout = getState();
        int groupIndex = layout.getGroupIndex();
        int sectionIndex = layout.getSectionIndex();
        float groupExtent;
        float negativeGroupExtent;

        // Half the span of `groupIndex` cells of `getHeight()` plus the gaps of `pageIndex`
        // between them, grown by `offset` heights. For 3 cells, height 100 and pageIndex 10, that
        // is 1.5 × 100 + 10 = 160 per side, so 320 = 3 × 100 + 2 × 10. For 2 cells it is 100 + 5 =
        // 105, so 210.
        if (groupIndex % 2 == 1) {
            int alternateGroup = groupIndex / 2;
            float axisOffsetX = (alternateGroup + 0.5f + offset) * layout.getHeight();
            groupExtent = alternateGroup * layout.pageIndex + axisOffsetX;
            negativeGroupExtent = -groupExtent;
        } else {
            int group = groupIndex / 2;
            float axisOffsetX = (group + offset) * layout.getHeight();
            groupExtent = (group - 0.5f) * layout.pageIndex + axisOffsetX;
            negativeGroupExtent = -groupExtent;
        }

        // The group-axis span is centred on the layout's x; the section-axis span is centred on 0.
        float groupAxisStart = state.getX() + negativeGroupExtent;
        float groupAxisEnd = groupExtent + state.getX();

        float sectionExtent;
        float negativeSectionExtent;

        // Same half-span rule across `getWidth()` and `slotIndex`, without `offset`.
        if (sectionIndex % 2 == 1) {
            int sectionStep = sectionIndex / 2;
            float offsetY = (sectionStep + 0.5f) * layout.getWidth();
            sectionExtent = sectionStep * layout.slotIndex + offsetY;
            negativeSectionExtent = -sectionExtent;
        } else {
            int sectionStep = sectionIndex / 2;
            float offsetY = sectionStep * layout.getWidth();
            sectionExtent = (sectionStep - 0.5f) * layout.slotIndex + offsetY;
            negativeSectionExtent = -sectionExtent;
        }

        // The section bounds are passed first and the group-axis bounds second.
        return getScroller().getViewBounds(negativeSectionExtent, groupAxisStart, sectionExtent, groupAxisEnd);
    }
}
