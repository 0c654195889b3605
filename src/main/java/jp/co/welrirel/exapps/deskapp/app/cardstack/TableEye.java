/*
 * Works out which item indices of the table are on screen whenever onEvent is called, and stores
 * them as the TableModel's content, focus and selection ranges. initPool builds view bounds from
 * getGroupIndex and getSectionIndex. onEvent shifts those bounds by the selected item's
 * displacement, finds one on-screen item by binary search plus a short linear scan, and widens
 * that hit to the full run of visible indices. The focus range pads that run by one
 * getSectionIndex on each side, and clampRange derives the selection range with hysteresis.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.table.GridLayout;
import jp.co.welrirel.exapps.deskapp.table.TableEyeController;
import jp.co.welrirel.exapps.deskapp.table.TableModel;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;

public class TableEye extends TableEyeController {

    /**
     * Shared result object: clampRange overwrites and returns it, so a caller must read start and
     * end before calling again.
     */
    private Range resultRange = new Range();

    public TableEye(final Camera2 camera, final GridLayout tableData, final TableModel view) {
        super(camera, tableData, view);
    }

    /**
     * Keeps the current selection (passed as visibleRange) while it still covers the content range
     * widened by three sectionIndex steps on each side and clipped to dragRange. Otherwise it
     * re-centres on the content widened by five steps, also clipped. Example with sectionIndex 4,
     * content [20,27] and drag [0,99]: the test range is [8,39]. A selection of [5,45] covers it
     * and is kept, while [10,40] does not, so the result becomes [0,47].
     */
    private Range clampRange(final Range currentRange, final Range visibleRange,
            final Range dragRange) {
        final int priorityPadding = getTableData().getSectionIndex() * 5;
        final int basePadding = getTableData().getSectionIndex() * 3;

        final int currentStart = currentRange.getStart();
        final int currentEnd = currentRange.getEnd();
        final int dragStart = dragRange.getStart();
        final int dragEnd = dragRange.getEnd();

        final int biasedStart = currentStart - basePadding;
        final int clampedStart = Math.max(biasedStart, dragStart);
        final int biasedEnd = currentEnd + basePadding;
        final int clampedEnd = Math.min(biasedEnd, dragEnd);

        final int visibleStart = visibleRange.getStart();
        final int visibleEnd = visibleRange.getEnd();

        if (visibleStart > clampedStart || clampedEnd > visibleEnd) {
            final int fallbackStart = currentStart - priorityPadding;
            final int paddedStart = Math.max(fallbackStart, dragStart);
            final int fallbackEnd = currentEnd + priorityPadding;
            final int paddedEnd = Math.min(fallbackEnd, dragEnd);
            resultRange.set(paddedStart, paddedEnd);
        } else {
            resultRange.set(visibleStart, visibleEnd);
        }
        return resultRange;
    }

    /**
     * Passes each half-extent and its negation to getViewBounds. For a count n, both branches give
     * n/2 × getWidth() + (n−1)/2 × slotIndex on x, plus currentPos × getWidth(). The y axis uses
     * getSectionIndex, getHeight() and pageIndex the same way, with no position term. The branches
     * are split because halfCount truncates. Example: n = 3 gives 1.5 × width + 1 × slotIndex, and
     * n = 4 gives 2 × width + 1.5 × slotIndex.
     */
    public Camera3 initPool() {
        final GridLayout tableData = getTableData();
        final int verticalRows = tableData.getGroupIndex();
        final int horizontalCols = tableData.getSectionIndex();
        final float halfFactor = 0.5f;

        final float columnSpread;
        final float invOffsetX;
        if (verticalRows % 2 == 1) {
            final int halfCount = verticalRows / 2;
            final float centerX = (halfCount + halfFactor + currentPos) * tableData.getWidth();
            columnSpread = halfCount * tableData.slotIndex + centerX;
            invOffsetX = -columnSpread;
        } else {
            final int halfCount = verticalRows / 2;
            final float centerX = (halfCount + currentPos) * tableData.getWidth();
            columnSpread = (halfCount - halfFactor) * tableData.slotIndex + centerX;
            invOffsetX = -columnSpread;
        }

        final float rowSpread;
        final float invOffsetY;
        if (horizontalCols % 2 == 1) {
            final int halfCount = horizontalCols / 2;
            final float centerY = (halfCount + halfFactor) * tableData.getHeight();
            rowSpread = tableData.pageIndex * halfCount + centerY;
            invOffsetY = -rowSpread;
        } else {
            final int halfCount = horizontalCols / 2;
            final float centerY = halfCount * tableData.getHeight();
            rowSpread = tableData.pageIndex * (halfCount - halfFactor) + centerY;
            invOffsetY = -rowSpread;
        }
        return getRenderer().getViewBounds(invOffsetY, invOffsetX, rowSpread, columnSpread);
    }

    /**
     * -1 leaves the bounds unshifted in onEvent.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(final int index) {
        selectedIndex = index;
    }

    private static final String TAG = "DeskTableEye";

    @Override
    public void onEvent(final TableModel view) {
        final Range renderRange = view.getContentRange();
        final Range bufferRange = view.getFocusRange();
        final Range selectionRange = view.getSelectionRange();
        final Range dragRange = view.getDragRange();
        final ObjectStack objectStack = pointPool;

        final int total = view.getItemCount();

        final Camera3 bounds = initPool();
        // MotionUtils.contains takes left, right, top, bottom: screenTop holds the right edge and
        // screenRight the top edge, so the y shift below moves the top and bottom edges.
        final float screenLeft = bounds.getLeft();
        final float screenTop = bounds.getRight();
        float screenRight = bounds.getTop();
        float screenBottom = bounds.getBottom();

        final Point3 itemPosition = (Point3) objectStack.pop();
        final BasicItem selected;
        // The selected item's layout position goes into the pooled point. The gap between that
        // layout y and the item's current y moves both vertical edges.
        if (selectedIndex != -1 && (selected = view.getOrCreateItem(selectedIndex)) != null) {
            getTableData().getItemPosition(selectedIndex, itemPosition);
            final float moveY = itemPosition.y - selected.getPosition().y;
            screenRight += moveY;
            screenBottom += moveY;
        }
        try {
            int foundIdx = -1;
            int firstHitIdx = 0;
            int lastHitIdx = total - 1;
            int binaryStart = firstHitIdx;
            int binaryEnd = lastHitIdx;
            int midIdx = (binaryStart + binaryEnd) / 2;
            // Binary search for any item inside the screen bounds.
            while (true) {
                // The loop exits once midIdx equals binaryStart, which happens when the span is
                // two indices or fewer, so its end points are left to the linear scan. With total
                // 0, midIdx is (0 + -1) / 2 = 0, so the loop exits at once.
                if (midIdx == binaryStart) {
                    break;
                }
                getTableData().getItemPosition(midIdx, itemPosition);
                if (MotionUtils.contains(screenLeft, screenTop, screenRight, screenBottom,
                        itemPosition.x, itemPosition.y)) {
                    foundIdx = firstHitIdx = lastHitIdx = midIdx;
                    break;
                }
                // Relies on y growing with index: an item beyond this edge value sends the search
                // to lower indices.
                if (itemPosition.y > screenRight) {
                    binaryEnd = midIdx;
                } else {
                    binaryStart = midIdx;
                }
                midIdx = (binaryStart + binaryEnd) / 2;
            }

            boolean visible = (foundIdx != -1);
            if (!visible) {
                for (int i = binaryStart; i <= binaryEnd; i++) {
                    getTableData().getItemPosition(i, itemPosition);
                    if (MotionUtils.contains(screenLeft, screenTop, screenRight, screenBottom,
                            itemPosition.x, itemPosition.y)) {
                        visible = true;
                        foundIdx = firstHitIdx = i;
                        lastHitIdx = i;
                        break;
                    }
                }
            }

            // From the hit, walk down and then up while items stay inside. Each walk steps back
            // one on meeting an outside item, or runs off to -1 or total and is clamped. Example:
            // with total 10, a hit at 5 and items 3..7 inside, the walks return 3 and 7.
            if (visible) {
                int probe = firstHitIdx;
                while (probe >= 0 && probe < total) {
                    getTableData().getItemPosition(probe, itemPosition);
                    if (!MotionUtils.contains(screenLeft, screenTop, screenRight, screenBottom,
                            itemPosition.x, itemPosition.y)) {
                        probe++;
                        break;
                    }
                    --probe;
                }
                firstHitIdx = probe;
                probe = lastHitIdx;
                while (probe >= 0 && probe < total) {
                    getTableData().getItemPosition(probe, itemPosition);
                    if (!MotionUtils.contains(screenLeft, screenTop, screenRight, screenBottom,
                            itemPosition.x, itemPosition.y)) {
                        probe--;
                        break;
                    }
                    ++probe;
                }
                lastHitIdx = probe;
                firstHitIdx = (firstHitIdx >= 0) ? firstHitIdx : 0;
                lastHitIdx = (lastHitIdx < total) ? lastHitIdx : total - 1;
            } else {
                // With no item inside, an end in the upper half pins both indices to total - 1,
                // and otherwise to -1. Example: with total 10 the midpoint is 4, so an end at
                // midIdx 8 gives 9,9.
                if (midIdx > ((0 + total - 1) / 2)) {
                    firstHitIdx = total - 1;
                    lastHitIdx = total - 1;
                } else {
                    firstHitIdx = -1;
                    lastHitIdx = -1;
                }
            }
            synchronized (renderRange) {
                view.setContentRange(firstHitIdx, lastHitIdx);
            }
            if (view != null) {
                view.setContentRange(firstHitIdx, lastHitIdx);
            }

            // Example: content 12..19 with getSectionIndex 4 and total 22 gives focus 8..21, and
            // content -1,-1 gives 0..3.
            int focusStart = firstHitIdx - getTableData().getSectionIndex();
            focusStart = (focusStart >= 0) ? focusStart : 0;
            int focusEnd = lastHitIdx + getTableData().getSectionIndex();
            focusEnd = (focusEnd < total) ? focusEnd : total - 1;
            view.setFocusRange(focusStart, focusEnd);

            final Range contentRange = view.getContentRange();
            final Range baseRange = view.getSelectionRange();
            final Range limitRange = view.getDragRange();
            final Range clamped = clampRange(contentRange, baseRange, limitRange);
            final int selectionStart = clamped.getStart();
            final int selectionEnd = clamped.getEnd();
            synchronized (selectionRange) {
                view.setSelectionRange(selectionStart, selectionEnd);
            }
            // Content is cleared only after focus and selection have been derived from the pinned
            // indices.
            if (!visible) {
                synchronized (renderRange) {
                    view.setContentRange(-1, -1);
                }
                if (view != null) {
                    view.setContentRange(-1, -1);
                }
            }
        } finally {
            // The borrowed point goes back to the pool even when a call above throws.
            objectStack.push(itemPosition);
        }
    }
}
