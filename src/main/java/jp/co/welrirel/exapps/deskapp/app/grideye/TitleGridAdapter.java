package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.exapps.deskapp.sprite.grid.GridSpriteManager;
import jp.co.welrirel.graphics.util.Range;

/**
 * Items of the back-number grid (data group 4 of the tool item): one DisplayItem per book, kept in
 * the manager's 400 slots (slot = index modulo 400), and the item ranges the eye scroller works
 * out each frame.
 * <p>
 * The ranges are the manager's own: the fling range holds all items, the X range the visible
 * items, the pinch range the visible items widened by a section on each side (laid out and
 * drawn), and the Y range the items kept loaded.
 */
public class TitleGridAdapter extends GridSpriteManager {

    /** Data group of the back numbers. */
    private static final int GROUP = 4;

    /** Number of sprite slots of the manager. */
    private static final int SLOTS = 400;

    private final ToolItem source;

    public TitleGridAdapter(ToolItem source) {
        super();
        this.source = source;
    }

    /**
     * @return the number of books in the group, 0 while it has no data set
     */
    public int getItemCount() {
        return source.getItemCountAt(GROUP);
    }

    /**
     * Returns the item of the book at index, made on first use; null outside the books.
     */
    public DisplayItem getItem(int index) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        return (DisplayItem) getSprite(index % SLOTS);
    }

    /**
     * Returns the item at index only if it was made already.
     */
    public DisplayItem getDisplayItem(int index) {
        if (index < 0) {
            return null;
        }
        return (DisplayItem) peekSprite(index % SLOTS);
    }

    /**
     * Makes the item of a slot for the book of the load range that falls into it.
     */
    @Override
    protected MagazineItemSprite createSprite(int position) {
        int start = getLoadRange().getStart() < 0 ? 0 : getLoadRange().getStart();
        int block = start / SLOTS * SLOTS;
        if (block + position < start) {
            block += SLOTS;
        }
        DataItem data = source.findItem(block + position, GROUP);
        if (data == null) {
            throw new IllegalArgumentException("NO data item. " + (block + position));
        }
        return new DisplayItem(data);
    }

    public Range getItemRange() {
        return getFlingRange();
    }

    public void setItemRange(int start, int end) {
        setFlingRange(start, end);
    }

    public Range getVisibleRange() {
        return getXRange();
    }

    public void setVisibleRange(int start, int end) {
        setXRange(start, end);
    }

    public Range getFocusRange() {
        return getPinchRange();
    }

    public void setPrefetchRange(int start, int end) {
        setPinchRange(start, end);
    }

    public Range getDrawRange() {
        return getPinchRange();
    }

    public Range getLoadRange() {
        return getYRange();
    }

    public void setLoadRange(int start, int end) {
        setYRange(start, end);
    }

    /**
     * @return true while the grid has no data yet (no item range set)
     */
    public boolean isSuspended() {
        return isIdle();
    }

    /**
     * @return one past the last item to lay out; Scene3DView lays the items out once the layout's
     *         item index has caught up with it
     */
    public int getState() {
        return getFocusRange().getEnd() + 1;
    }

    /**
     * Drops every item; the next frame makes them again from the data.
     */
    public void invalidate() {
        releaseSprites();
    }

    /**
     * Drops the items so that they are made again for the books of the current 400-block.
     */
    public void refreshItems() {
        releaseSprites();
    }
}
