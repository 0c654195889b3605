/*
 * Drives a camera-backed list view. It animates the camera to snapped, clamped offsets, eases a
 * view offset toward a target, and works out which item indices fall inside the visible bounds so
 * the adapter can keep its visible, preload and cache ranges. Both camera animations hold the
 * camera's monitor while they change it. Methods borrow Point3 scratch objects from a pool and
 * return them in finally blocks. computeBounds widens with currentOffset, so advanceOffset changes
 * which items updateVisibleItems treats as visible. syncScrollFromRenderer and advanceOffsetStart
 * save and restore the camera's target Y through scrollPos.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchController;

/**
 * Controller for list layout views
 */
public class ListViewEye extends TouchController {

    private static final String TAG = "DeskListViewEye";

    /**
     * Pool size.
     */
    private static final int POOL_SIZE = 128;

    /**
     * Selected index.
     */
    private int selectedIndex = -1;

    /**
     * Cached scroll position.
     */
    private float scrollPos = 0.0F;

    /**
     * Smoothed offset.
     */
    private float currentOffset = 0.0F;

    /**
     * Target offset.
     */
    private float targetOffset = 0.0F;

    /**
     * Camera of the list.
     */
    private final Camera2 graphics;

    /**
     * Adapter for list.
     */
    private DeskListAdapter adapter;

    /**
     * List layout.
     */
    private DeskListViewLayout layout;

    /**
     * Pre-allocated values pool.
     */
    private ObjectStack pool;

    /**
     * Creates new list view controller.
     */
    public ListViewEye(Camera2 camera, DeskListAdapter adapter, DeskListViewLayout layout) {
        // The base controller gets the same camera, adapter and layout, and this class also keeps
        // its own references, which the methods below use directly.
        super(camera, adapter, layout);
        this.graphics = camera;
        this.adapter = adapter;
        this.layout = layout;

        // The pool must exist before any scroll or visibility method pops a Point3 from it.
        initPool();
    }

    /**
     * Gets visible item bounds expanded to cache items both directions from the
     * currently visible ones.
     */
    private Range clampRange(Range curRange, Range cacheRange, Range dataRange) {
        // Two margins scale with the visible count. With 4 visible items the inner margin is 12
        // and the outer margin is 20.
        int threshold = 5 * getLayout().getVisibleCount();
        int offsetThreshold = 3 * getLayout().getVisibleCount();

        Range range = curRange;
        Range total = dataRange;

        // Inner window: the current range widened by the inner margin and clipped to the data
        // range.
        int start = Math.max(range.getStart() - offsetThreshold, total.getStart());
        int end = Math.min(range.getEnd() + offsetThreshold, total.getEnd());
        // If the cache does not already cover the inner window, a wider window is built from the
        // outer margin; otherwise the cache range is kept unchanged. Example: 4 visible, current
        // 40..43, data 0..99, cache 30..60 gives an inner window of 28..55, which starts before
        // 30, so the result is 20..63.
        if ((cacheRange.getStart() > start) || (end > cacheRange.getEnd())) {
            start = Math.max(range.getStart() - threshold, total.getStart());
            end = Math.min(range.getEnd() + threshold, total.getEnd());
        } else {
            start = cacheRange.getStart();
            end = cacheRange.getEnd();
        }

        return new Range(start, end);
    }

    /**
     * Initializes pool of reusable values.
     */
    private void initPool() {
        pool = ObjectPools.createPool(POOL_SIZE);
    }

    /**
     * Saves the camera's target Y as the scroll position.
     */
    public void syncScrollFromRenderer() {
        // Pairs with advanceOffsetStart, which writes this saved value back to the camera.
        scrollPos = graphics.getTargetY();
    }

    /**
     * Advances view offset to target.
     */
    public boolean advanceOffset(float posLimit) {
        // Returns false with no change once currentOffset equals targetOffset. Otherwise it moves
        // currentOffset one step toward the target, with posLimit as the speed limit, and returns
        // true.
        if (currentOffset == targetOffset) {
            return false;
        }
        currentOffset = MotionUtils.approachWithSpeed(currentOffset, targetOffset, posLimit);
        return true;
    }

    /**
     * Restores the saved scroll position to the camera.
     */
    public void advanceOffsetStart() {
        graphics.setTargetY(scrollPos);
        graphics.syncCurrentToTarget();
    }

    /**
     * Animates view to the specified position.
     */
    public void animateTo(float y, float scene, float maxY) {
        animateToWithDuration(y, scene, maxY, 0);
    }

    /**
     * Animates view to the specified position.
     */
    public void animateToWithDuration(float y, float scene, float maxY, int duration) {
        Camera2 camera = getRenderer();
        // Holds the camera's monitor while both the zoom and the target Y change, so other code
        // that locks the camera sees both updates together.
        synchronized (camera) {

            // The zoom is assigned directly, not animated.
            camera.zoom = scene;
            Point3 point = (Point3) pool.pop();
            try {
                // y is converted to pixels, snapped by the layout, then converted back to world
                // units.
                point.y = graphics.scaleToWorld(getLayout().getSnappedOffset(graphics.scaleToPixels(y)));

                float minOffsetY = graphics.scaleToWorld(getLayout().getMinOffset());
                float maxOffsetY = graphics.scaleToWorld(getLayout().getMaxOffset());

                // The snapped value is clamped into the layout's min..max offset range. All three
                // branches then animate with the same duration and exponential interpolator.
                if (point.y <= minOffsetY) {
                    point.y = minOffsetY;

                    camera.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else if (point.y >= maxOffsetY) {
                    point.y = maxOffsetY;

                    camera.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                } else {
                    camera.animateTargetY(point.y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }
            } finally {
                // The point goes back to the pool even if the camera call throws.
                pool.push(point);
            }
        }
    }

    /**
     * Scrolls the view to a scroll offset in pixels, snapped to an item and kept in the layout's
     * range.
     */
    public void moveTo(int offset) {
        // offset is in pixels and the current zoom is kept. The max offset is passed in world
        // units.
        animateTo(graphics.scaleToWorld(offset), graphics.zoom,
                graphics.scaleToWorld(getLayout().getMaxOffset()));
    }

    /**
     * Sets currently selected item index.
     */
    public void setSelectedIndex(int index) {
        // -1 means no selection, and updateVisibleItems then skips its position correction.
        selectedIndex = index;
    }

    /**
     * Animates movement to item pointed by index.
     */
    public void highlightItemAt(ListItem list, int itemIndex, float itemWidth, float itemHeight,
            Range range) {
        Camera2 renderer = graphics;

        ObjectStack pool = this.pool;
        int endIndex = range.getEnd();

        // Five scratch points are borrowed under the camera lock, and all five are returned in
        // finally.
        synchronized (renderer) {
            Point3 center = (Point3) pool.pop();
            Point3 pointMin = (Point3) pool.pop();
            Point3 pointMax = (Point3) pool.pop();
            Point3 bottomRight = (Point3) pool.pop();
            Point3 topLeft = (Point3) pool.pop();

            try {
                // With a negative index nothing happens beyond borrowing and returning the points.
                if (itemIndex >= 0) {
                    int i = itemIndex;

                    float halfWidth = itemWidth / 2;
                    float halfHeight = itemHeight / 2;

                    // The zoom is set to 2 before the view corners are mapped, so pointMin and
                    // pointMax describe the screen at that zoom.
                    renderer.zoom = 2.0F;
                    renderer.mapToScreen(0.0F, 0.0F, 0.0F, pointMin);
                    renderer.mapToScreen(renderer.viewWidth, renderer.viewHeight, 0.0F, pointMax);

                    float itemY = 0;
                    // Walks from itemIndex toward the screen. An item whose lower edge is below
                    // pointMin.y steps with hitTest code 20, and one whose upper edge is above
                    // pointMax.y steps with code 19. The walk ends at the first item that crosses
                    // neither edge, or at index 0 or the range end.
                    while (true) {

                        list.getItemPosition(i, center);
                        center.x = 0;
                        center.y = renderer.scaleToWorld(center.y);

                        if (i == itemIndex) {
                            // The start item's world y is kept so the camera move can be measured
                            // from it.
                            itemY = center.y;
                        }

                        bottomRight.set(center.x - halfWidth, center.y - halfHeight, 0.0F);
                        topLeft.set(center.x + halfWidth, center.y + halfHeight, 0.0F);

                        boolean edgeFound = false;
                        if (bottomRight.y < pointMin.y) {
                            edgeFound = true;
                            i = list.hitTest(i, 20);
                        } else if (topLeft.y > pointMax.y) {
                            edgeFound = true;
                            i = list.hitTest(i, 19);
                        }

                        // keep stepping while the item is off screen and not at either end
                        if ((!edgeFound) || (i == 0) || (i == endIndex)) {
                            break;
                        }
                    }

                    // If the walk left the start item, the camera is moved by the y gap between
                    // the start item and the last item reached, over 500 with exponential easing.
                    if (i != itemIndex) {
                        renderer.animateTargetPosition(0.0F, itemY - center.y, 0.0F, 500,
                                MotionUtils.EXPONENTIAL_INTERPOLATOR);
                    }
                }
            } finally {
                pool.push(center);
                pool.push(pointMin);
                pool.push(pointMax);
                pool.push(bottomRight);
                pool.push(topLeft);
            }
        }
    }

    /**
     * Updates cache of visible items.
     */
    public void updateVisibleItems(ListItem list, SelectionController ctrl) {
        int itemIndex = 0;
        // n is the item count and serves as the upper index bound for every search below.
        int n = adapter.getSprites();

        // cacheRange holds the adapter's visible range and range holds its cached range. Both
        // serve only as lock objects further down.
        Range cacheRange = adapter.getVisibleRange();
        Range range = adapter.getCachedRange();
        adapter.getDataRange();

        ObjectStack pool = this.pool;

        // World bounds of the list window; they widen as currentOffset grows.
        Camera3 view = computeBounds();
        float left = view.getLeft();
        float right = view.getRight();
        float bottom = view.getMinY();
        float top = view.getMaxY();

        Point3 point = (Point3) pool.pop();
        try {
            BasicItem sprite;
            // When a selected item has a sprite, the window is shifted by the gap between the
            // item's layout position and the sprite's own position. Example: layout y 120 and
            // sprite y 100 move both bottom and top up by 20.
            if ((selectedIndex != -1) && ((sprite = adapter.getItem(selectedIndex)) != null)) {

                list.getItemPosition(selectedIndex, point);
                Point3 spritePoint = sprite.getPosition();
                float correction = point.y - spritePoint.y;

                bottom += correction;
                top += correction;
            }

            int minIndex = 0;
            int maxIndex = n - 1;

            // The search starts at the middle index: with n 10 that is 4. With one item or none,
            // mid already equals minIndex and no probe is made.
            itemIndex = (minIndex + maxIndex) / 2;

            boolean found = false;
            int first = 0;
            int last = 0;

            // binary search
            int mid = itemIndex;
            // Bisects on y. A probe above bottom pulls maxIndex down to it, otherwise minIndex
            // moves up. The search stops at the first probe inside the window, or when mid meets
            // minIndex.
            while (true) {
                if (mid == minIndex) {
                    break;
                }

                list.getItemPosition(mid, point);
                if (MotionUtils.contains(left, right, bottom, top, point.x, point.y)) {
                    itemIndex = mid;
                    found = true;
                    first = mid;
                    last = mid;
                    break;
                }
                if (point.y > bottom) {
                    maxIndex = mid;
                } else {
                    minIndex = mid;
                }
                mid = (minIndex + maxIndex) / 2;
            }

            // sequential search
            if (!found) {
                // If bisection missed, the remaining span minIndex..maxIndex is scanned in order
                // for the first item inside the window.
                for (int i = minIndex; i <= maxIndex; i++) {

                    list.getItemPosition(i, point);
                    if (MotionUtils.contains(left, right, bottom, top, point.x, point.y)) {
                        itemIndex = i;
                        found = true;
                        first = itemIndex;
                        last = itemIndex;
                        break;
                    }
                }
            }

            int rs;
            int re;
            // Grows outward from the hit. rs walks down and re walks up until an item lies outside
            // the window, then each steps back one, so rs..re is the contiguous block of visible
            // items around the hit.
            if (found) {
                rs = first;
                while (rs >= 0) {
                    if (rs >= n) {
                        break;
                    }

                    list.getItemPosition(rs, point);
                    if (!MotionUtils.contains(left, right, bottom, top, point.x, point.y)) {
                        rs++;
                        break;
                    }
                    rs--;
                }
                re = last;
                while (re >= 0) {
                    if (re >= n) {
                        break;
                    }

                    list.getItemPosition(re, point);
                    if (!MotionUtils.contains(left, right, bottom, top, point.x, point.y)) {
                        re--;
                        break;
                    }
                    re++;
                }

                // Reaching an end without leaving the window leaves rs at -1 or re at n, and both
                // are pulled back into 0..n-1.
                if (rs < 0) {
                    rs = 0;
                }
                if (re >= n) {
                    re = n - 1;
                }
            } else {
                // When nothing was found, a final mid past the starting middle sets both ends to
                // n-1; otherwise both become -1.
                if (mid > itemIndex) {
                    rs = n - 1;
                    re = n - 1;
                } else {
                    rs = -1;
                    re = -1;
                }
            }

            // The visible range is written while its range object is locked.
            synchronized (cacheRange) {
                adapter.setVisibleRange(rs, re);
            }

            if (adapter != null) {
                adapter.setVisibleRange(rs, re);
            }

            // The preload range is the visible range widened by the list's section index on each
            // side and clipped to 0..n-1. Example: 10..14 with section index 3 and n 50 gives
            // 7..17.
            rs -= list.getSectionIndex();
            re += list.getSectionIndex();
            if (rs < 0) {
                rs = 0;
            }
            if (re >= n) {
                re = n - 1;
            }

            adapter.setPreloadRange(rs, re);

            // The cached range is recomputed through clampRange from the visible range just set,
            // so it moves only when the inner margin is no longer covered.
            Range cr = clampRange(adapter.getVisibleRange(), adapter.getCachedRange(), adapter.getDataRange());
            rs = cr.getStart();
            re = cr.getEnd();

            synchronized (range) {
                adapter.setRange(rs, re);
            }

            // When nothing was visible, the visible range is reset to -1..-1, after the preload
            // and cache ranges have already been computed from the earlier values.
            if (!found) {
                synchronized (cacheRange) {
                    adapter.setVisibleRange(-1, -1);
                }

                if (adapter != null) {
                    adapter.setVisibleRange(-1, -1);
                }
            }
        } finally {
            // The scratch point goes back to the pool even on exceptions.
            pool.push(point);
        }
    }

    /**
     * Gets graphics instance.
     */
    protected Camera2 getRenderer() {
        return graphics;
    }

    /**
     * Gets associated list layout.
     */
    protected DeskListViewLayout getLayout() {
        return layout;
    }

    /**
     * Computes list view bounds.
     */
    public Camera3 computeBounds() {
        Camera3 bounds = null;
        DeskListViewLayout layout = this.layout;

        int itemCount = layout.getItemCount();
        layout.getVisibleCount();

        float top;
        float bottom;
        // Half-height of the window. An odd count adds half an item for the middle one, and an
        // even count takes half a gap off. Example: spacing 10, gap 2, offset 0 gives top 1.5*10 +
        // 1*2 = 17 for 3 items and 2*10 + 1.5*2 = 23 for 4.
        if ((itemCount % 2) == 1) {
            int halfItems = itemCount / 2;

            top = (0.5F + halfItems + currentOffset) * layout.getItemSpacing() + halfItems
                    * layout.getItemGap();

            // The window is symmetric about zero until the layout's Y offset shifts both edges.
            bottom = -top;
        } else {
            int halfItems = itemCount / 2;

            top = (halfItems + currentOffset) * layout.getItemSpacing() + (halfItems - 0.5F)
                    * layout.getItemGap();

            bottom = -top;
        }
        top += layout.getOffsetY();
        bottom += layout.getOffsetY();

        // Horizontally the bounds span the full view width, centred on zero.
        float right = getRenderer().viewWidth / 2;
        float left = -getRenderer().viewWidth / 2;

        // The camera turns these edges into the Camera3 bounds that updateVisibleItems tests item
        // positions against.
        bounds = getRenderer().getViewBounds(left, bottom, right, top);

        return bounds;
    }
}
