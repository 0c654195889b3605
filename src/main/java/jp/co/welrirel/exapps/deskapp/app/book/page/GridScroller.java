/*
 * Keeps a grid of items scrolled and works out which of them lie inside the camera's view.
 * computeBounds turns the layout's group and section counts, plus the animated currentOffset, into
 * a view box through the Camera2. updateVisibleItems searches that box for the visible index span
 * and pushes visible, cached, preload and loaded ranges to the ItemProvider, while
 * scrollToPosition and bringIntoView animate the camera. Callers step the offset with
 * advanceOffset after setTargetOffset, and the new value takes effect the next time computeBounds
 * runs. Scratch Point3 objects come from a shared pool and go back in finally blocks.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.drawing.SelectionController;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.table.GridLayout;

/**
 *スクローラー関連のクラス
 */
public class GridScroller {
    /**
     * Capacity of the scratch Point3 pool; bringIntoView takes five points at once and the other
     * methods one each, all returned before they finish.
     */
    private static final int poolSize = 128;
    /**
     * x coordinate forced onto each item in bringIntoView, so only vertical placement decides
     * whether an item is in view there.
     */
    private static final float origin = 0;

    private final Camera2 renderer;
    private ItemProvider items;
    private ItemLayout metrics;
    /**
     * Pool of reusable Point3 objects, created in the constructor; every pop in this class is
     * paired with a push in a finally block.
     */
    private ObjectStack pool;
    /**
     * Index of the selected item, or -1 for none; when set, updateVisibleItems shifts its vertical
     * window by that item's displacement.
     */
    private int selectedIndex = -1;

    /**
     * Offset read by computeBounds; it moves toward targetOffset only when advanceOffset is
     * called.
     */
    private float currentOffset = 0;
    private float targetOffset = 0;
    private static final String titleName = "TitleGridEye";

    public GridScroller(Camera2 renderer, ItemProvider items,
            ItemLayout metrics) {
        this.renderer = renderer;
        this.items = items;
        this.metrics = metrics;

        // The pool must exist before any scroll or visibility method runs, since they all pop from
        // it.
        initPool();
    }
    
    /**
     * 範囲の拡張。
     * @scrValue 現在可視範囲
     * @newValue 新しい範囲
     * @extremeValue 一番大きい範囲
     * @return　範囲
     */
    private Range expandRange(Range scrValue,Range newValue,Range extremeValue){
    	// Both margins scale with the layout's section index: with 4, the candidate test pads by
    	// 12 items and the fallback widening by 20.
    	int titleInc = 5 * getMetrics().getSectionIndex();
    	int dataInc = 3 * getMetrics().getSectionIndex();
    	int scrSt = Math.max(scrValue.getStart() - dataInc,
                extremeValue.getStart());//範囲をデータ範囲に絞る
        int scrEd = Math.min(scrValue.getEnd() + dataInc,
                extremeValue.getEnd());//範囲をデータ範囲に絞る

        int newSt = newValue.getStart();
        int newEd = newValue.getEnd();
        // Example with extreme [0,100], visible [40,50] and section index 4: the padded range is
        // [28,62]; a new range [20,70] covers it and is returned as is, while [30,60] does not, so
        // [20,70] comes from the 20-item widening instead.
        if (newSt <= scrSt && scrEd <= newEd) {//範囲の拡張：新範囲は現範囲を完全に含むか
            return new Range(newSt,newEd);
        } else {
            scrSt = Math.max(scrValue.getStart() - titleInc, extremeValue.getStart());
            scrEd = Math.min(scrValue.getEnd() + titleInc, extremeValue.getEnd());
            return new Range(scrSt, scrEd);
        }
    }
    
    /**
     * アイテムの位置を取得。
     * @index アイテムのindex
     * @csv  csvデータ
     * @point 位置を渡すためのポイント
     */
    public static final void fetchItemPosition(int index,
            ListItem csv, Point3 point) {
        // Fills the caller-supplied point rather than returning one, which lets the loops below
        // reuse a single pooled point.
        csv.getItemPosition(index, point);
    }
    
    private void initPool() {
        pool = ObjectPools.createPool(poolSize);
    }
    protected Camera2 getRenderer() {
        return renderer;
    }
    
    /**
     * スクロールオフセット位置設定。
     * @param targetOffset オフセット位置
     */
    public void setTargetOffset(float targetOffset) {
    	this.targetOffset = targetOffset;
    }
    
    /**
     * スクロール。
     * @param y Y位置
     * @param zoom ズーム量
     * @param z 未使用
     */
    public void scrollTo(float y, float zoom, float z) {
        // Passes a duration of 0 to scrollToPosition; z is forwarded but never read.
        scrollToPosition(y, zoom, z, 0);
    }

    /**
     * スクロール。
     * @param y Y位置
     * @param zoom 　ズーム量
     * @param z 未使用
     * @param duration　持続時間
     */
    public void scrollToPosition(float y, float zoom, float z, int duration) {
        Camera2 renderer = getRenderer();
        ObjectStack stack = pool;
        synchronized (renderer) {
            renderer.zoom = zoom;
            Point3 point = (Point3) stack.pop();
            try {
                // The requested y is converted to pixels so the layout can snap it, then converted
                // back to world units under the zoom just set.
                point.y = renderer.scaleToWorld(getMetrics().snapOffset(
                                renderer.scaleToPixels(y)));
                float limitY = renderer.scaleToWorld( getMetrics().getSpacing() );
                float maxYPos = renderer.scaleToWorld(getMetrics().getContentHeight());
                // Clamps the target to [spacing, content height] in world units; if spacing
                // exceeds content height, this first test wins and the target becomes the spacing.
                if( point.y <= limitY )
                {
                    point.y = limitY;
                    renderer.animateTargetY(point.y, duration,
                            MotionUtils.EXPONENTIAL_INTERPOLATOR);

                }
                else if( point.y >= maxYPos )
                {
                    point.y = maxYPos;
                    renderer.animateTargetY(point.y, duration,
                            MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }
                else
                {
                    renderer.animateTargetY(point.y, duration,
                            MotionUtils.EXPONENTIAL_INTERPOLATOR);
                }
            } finally {
                stack.push(point);
            }
        }
    }

    /**
     * 選択状態のインデックスを設定。
     * @param selectedIndex　選択状態のインデックス
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 	何もしない。
     */
    public void onItemBounds(int visible, Range cached) {
    }

    public void bringIntoView(ListItem csv, int index, float thumbWidth,
            float thumbHeight, Range bounds) {
        Camera2 renderer = this.renderer;
        ObjectStack stack = pool;
        int limit = bounds.getEnd();
        synchronized (renderer) {
            Point3 position = (Point3) stack.pop();
            Point3 boundsMin = (Point3) stack.pop();
            Point3 boundsMax = (Point3) stack.pop();
            Point3 refMin = (Point3) stack.pop();
            Point3 refMax = (Point3) stack.pop();
            try {
                // A negative index leaves the camera and its zoom untouched.
                if (index >= 0) {
                    float halfWidth = thumbWidth / 2;
                    float halfHeight = thumbHeight / 2;
                    // The zoom is set before computeBounds and the scaleToWorld calls so the view
                    // box and item positions are measured at the same zoom of 2.
                    renderer.zoom = 2.f;
                    Camera3 camera = computeBounds();
                    boundsMin.copyFrom(camera.getMinPoint());
                    boundsMax.copyFrom(camera.getMaxPoint());
                    boundsMin.y = renderer.scaleToWorld(boundsMin.y);
                    boundsMax.y = renderer.scaleToWorld(boundsMax.y);

                    float startData = 0;

                    int target = index;
                    // Walks from the requested item toward the view: an item wholly past the box's
                    // minimum y steps with hitTest code 20, one wholly past its maximum with code
                    // 19, and the loop stops at the first item overlapping the box or when the
                    // target reaches 0 or the end of bounds.
                    do {
                        fetchItemPosition(target, csv, position);
                        position.x = origin;
                        position.y = renderer.scaleToWorld(position.y);

                        if (target == index) {
                            // Remembers the requested item's world y; the final camera shift is
                            // that y minus the y of the item where the walk stopped.
                            startData = position.y;
                        }
                        refMin.set(position.x - halfWidth, position.y
                                - halfHeight, 0);
                        refMax.set(position.x + halfWidth, position.y
                                + halfHeight, 0);

                        // 可視範囲外なら隣のアイテムへ移動する
                        if (refMax.y < boundsMin.y) {
                            target = csv.hitTest(target, 20);
                        } else if (refMin.y > boundsMax.y) {
                            target = csv.hitTest(target, 19);
                        } else {
                            break;
                        }
                        if (target == 0 || target == limit) {
                            break;
                        }
                    } while (true);
                    // When the requested item already overlaps the view the loop breaks on its
                    // first pass, target equals index and no move is made; otherwise the camera is
                    // offset over 500 ms.
                    if (target != index) {
                        renderer.offsetTargetPosition(0, startData
                                - position.y, 0, 500,
                                MotionUtils.EXPONENTIAL_INTERPOLATOR);
                    }
                }
            } finally {
                stack.push(position);
                stack.push(boundsMin);
                stack.push(boundsMax);
                stack.push(refMin);
                stack.push(refMax);
            }
        }
    }

    public void updateVisibleItems(ListItem csv, SelectionController controller) {
        // The three ranges also serve as lock objects below, each held while its own kind of range
        // is updated.
        Range visibleRange = items.getVisibleRange();
        Range cachedRange = items.getCachedRange();
        Range bounds = items.getBounds();
        ObjectStack stack = pool;
        boolean visible = false;
        // size bounds every index below; with zero items the preload range becomes [-1,-1].
        int size = items.getSprites();
        synchronized (bounds) {
            if (size > 0) {
                items.setPreloadRange(0, size - 1);
            } else {
                items.setPreloadRange(-1, -1);
            }
        }
        Camera3 camera = computeBounds();
        float xl = camera.getLeft();
        float xr = camera.getRight();
        float yt = camera.getTop();
        float yb = camera.getBottom();

        Point3 point = (Point3) stack.pop();

        int startIndex = 0;
        int endIndex = size - 1;
        int first = -1;
        int last = -1;
        try {
            // With a selection, the window's top and bottom move by the gap between the item's
            // layout position and its current position, so the visible set follows where that item
            // actually sits.
            if (selectedIndex != -1) {
                BasicItem item = items.getItem(selectedIndex);
                if (item != null) {
                    csv.getItemPosition(selectedIndex, point);
                    float offsetY = point.y - item.getPosition().y;
                    yt += offsetY;
                    yb += offsetY;
                }
            }

            // 二分探索で可視範囲内のアイテムを探す
            int previous = 0;
            // Bisection over [previous, endIndex]: an item whose y is greater than the window's
            // top pulls endIndex down, any other moves previous up. When the midpoint stops
            // changing the loop quits with animateTo 0 and leaves that interval to the linear
            // scan; with zero, one or two items, middle is 0 and this happens before any item is
            // tested.
            int middle = (startIndex + endIndex) / 2;
            int current = middle;
            int animateTo = -1;
            do {
                if (current == previous) {
                    animateTo = 0;
                    break;
                }
                fetchItemPosition(current, csv, point);
                if (MotionUtils.contains(xl, xr, yt, yb, point.x, point.y)) {
                    visible = true;
                    animateTo = current;
                    break;
                }
                if (point.y > yt){
                    endIndex = current;
                }
                else{
                    previous = current;
                }
                current = (previous + endIndex) / 2;

            } while (true);
            // 見つからなければ残りの範囲を順に探す
            if (!visible) {
                for (int pos = previous; pos <= endIndex; pos++) {
                    csv.getItemPosition(pos, point);
                    if (MotionUtils.contains(xl, xr, yt, yb, point.x, point.y)) {
                        visible = true;
                        animateTo = pos;
                        break;
                    }
                }
            }
            // From the hit, walks back and forward to the first and last indices still in the
            // window; if the backward walk never leaves it, first stays -1 and is clamped to 0,
            // and an unbroken forward walk keeps last at size - 1.
            if (visible) {
                for (int pos = animateTo; pos >= 0 && pos < size; pos--) {
                    fetchItemPosition(pos, csv, point);
                    if (!MotionUtils.contains(xl, xr, yt, yb, point.x, point.y)) {
                        first = pos + 1;
                        break;
                    }
                }
                last = size - 1;
                for (int pos = animateTo; pos >= 0 && pos < size; pos++) {
                    fetchItemPosition(pos, csv, point);
                    if (!MotionUtils.contains(xl, xr, yt, yb, point.x, point.y)) {
                        last = pos - 1;
                        break;
                    }
                }
                if (first < 0)
                    first = 0;
                if (last >= size)
                    last = size - 1;
            } else {
                // With no hit, current having moved past the starting midpoint means the search
                // went toward higher indices, so both ends mark the last item; otherwise both are
                // -1.
                if (current > middle) {
                    first = size - 1;
                    last = size - 1;
                } else {
                    first = -1;
                    last = -1;
                }

            }

            // The visible range is set once under its own lock and then again without it.
            synchronized (visibleRange) {
                if (items != null) {

                    items.setVisibleRange(first, last);
                }
            }

            if (items != null) {
                items.setVisibleRange(first, last);
            }

            // The cached range pads the visible one by the list's section index on each side and
            // is clamped to the item range: visible [10,14] with section index 3 and 100 items
            // gives [7,17].
            first = first - csv.getSectionIndex();
            last = last + csv.getSectionIndex();
            if (first < 0)
                first = 0;
            if (last >= size)
                last = size - 1;

            items.setCachedRange(first, last);

            {

                // The loaded range comes from expandRange applied to the freshly set visible and
                // cached ranges, limited by the provider's bounds.
                Range newRange = expandRange(items
                        .getVisibleRange(), items
                        .getCachedRange(), items
                        .getBounds());
                int start = newRange.getStart();
                int end = newRange.getEnd();
                synchronized (cachedRange) {
                    items.setRange(start, end);
                }
                // A miss clears the visible range again, after the loaded range has already been
                // computed from the [-1,-1] or last-item value.
                if (!visible) {
                    synchronized (visibleRange) {
                        if (items != null) {
                            items.setVisibleRange(-1,
                                    -1);
                        }
                    }

                    if (items != null) {
                        items.setVisibleRange(-1, -1);
                    }

                }
            }
        } finally {
            stack.push(point);
        }

    }

    protected GridLayout getMetrics() {
        return metrics;
    }

    /**
     * Returns true while the offset is still moving, so callers can keep stepping frames; it
     * returns false once currentOffset equals targetOffset exactly.
     */
    public boolean advanceOffset(float timeDeltaMS) {
        boolean ret = false;
        if (currentOffset == targetOffset) {
            ret = false;
        } else {
            // Steps currentOffset toward targetOffset with MotionUtils.approachWithSpeed over the
            // elapsed milliseconds.
            currentOffset = MotionUtils.approachWithSpeed(currentOffset, targetOffset, timeDeltaMS);
            ret = true;
        }

        return ret;
    }

    public Camera3 computeBounds() {
        GridLayout param = getMetrics();

        final int groupCount = param.getGroupIndex();
        final int sectionCount = param.getSectionIndex();

        float minWidth = 0;
        float maxWidth = 0;
        float minHeight = 0;
        float maxHeight = 0;

        // The extent over the groups (rows) is symmetric around the centre: with an odd group count
        // the half-width covers half a row more, and with an even count half a gap less;
        // currentOffset shifts it by whole rows.
        if (groupCount % 2 == 1) {
            // Example with 3 groups, height 100, pageIndex 10 and no offset: groupIndex 1 gives
            // 150, plus 10 for the gaps makes [-160,160] before the x shift; 4 groups give 200 +
            // 1.5 * 10, that is [-215,215].
            int groupIndex = groupCount / 2;
            minWidth = (groupIndex + 0.5f + currentOffset)
                    * param.getHeight();
            maxWidth = groupIndex * param.pageIndex + minWidth;
            minWidth = -maxWidth;
        } else {
            int groupIndex = groupCount / 2;
            minWidth = (groupIndex + currentOffset) * param.getHeight();
            maxWidth = (groupIndex - 0.5f) * param.pageIndex + minWidth;
            minWidth = -maxWidth;
        }
        // Only the group extent is shifted by the layout's x; the section extent stays centred on
        // 0.
        float l = minWidth + metrics.getX();
        float r = maxWidth + metrics.getX();

        // The extent over the sections (columns) follows the same odd and even rule, without any
        // scroll offset.
        if (sectionCount % 2 == 1) {
            int sectionIndex = sectionCount / 2;
            minHeight = (sectionIndex + 0.5f) * param.getWidth();
            maxHeight = sectionIndex * param.slotIndex + minHeight;
            minHeight = -maxHeight;
        } else {
            int sectionIndex = sectionCount / 2;
            minHeight = sectionIndex * param.getWidth();
            maxHeight = (sectionIndex - 0.5f) * param.slotIndex + minHeight;
            minHeight = -maxHeight;
        }
        float t = minHeight;
        float b = maxHeight;
        // The edges go to getViewBounds in the order top, left, bottom, right.
        return getRenderer().getViewBounds(t, l, b, r);
    }

}
