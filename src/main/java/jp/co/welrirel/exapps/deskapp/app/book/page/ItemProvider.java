package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.graphics.util.Range;

/**
 * Display items of the title grid, built from the titles (category 4) of a ContentItem, with the
 * index ranges that GridScroller computes and TitleGridDraw draws.
 */
public class ItemProvider {

    /**
     * Category of the ContentItem whose titles the grid shows.
     */
    static final int CATEGORY = 4;

    /**
     * Same capacity as the draw list of TitleGridDraw.
     */
    private static final int CAPACITY = 400;

    private final ContentItem source;

    private final DisplayItem[] sprites = new DisplayItem[CAPACITY];

    /** Every index that has data: 0..count-1. */
    private final Range bounds = new Range(-1, -1);

    /** Items inside the camera view. */
    private final Range visibleRange = new Range(-1, -1);

    /** Visible items widened by one row on each side. */
    private final Range cachedRange = new Range(-1, -1);

    /** Items that are kept and drawn. */
    private final Range loadRange = new Range(-1, -1);

    private Callback callback;

    private boolean animating = false;

    public ItemProvider(ContentItem source) {
        this.source = source;
    }

    /**
     * The titles shown by the grid, or null before the loader has them.
     */
    private DataSet getDataSet() {
        return source != null ? source.getItem(CATEGORY) : null;
    }

    /**
     * @return the number of items that have data
     */
    public int getSprites() {
        DataSet set = getDataSet();
        if (set == null || set.getItems() == null) {
            return 0;
        }
        return Math.min(set.getSize(), CAPACITY);
    }

    /**
     * The display item of an index; it is built from the data on first use.
     *
     * @return null when the index has no data
     */
    public DisplayItem getItem(int index) {
        if (index < 0 || index >= CAPACITY) {
            return null;
        }
        synchronized (sprites) {
            DisplayItem item = sprites[index];
            if (item == null) {
                DataSet set = getDataSet();
                DataItem data = set != null ? set.getItem(index) : null;
                if (data != null) {
                    item = new DisplayItem(data);
                    sprites[index] = item;
                }
            }
            return item;
        }
    }

    /**
     * Drops the display items, so they are built again from the current data.
     */
    public void invalidate() {
        synchronized (sprites) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
            }
        }
    }

    /**
     * Advances the animations of the kept items; the callback runs once when they have all ended.
     *
     * @return true while any item is animating
     */
    public boolean update(long currentTime) {
        boolean animate = false;
        int first = loadRange.getStart();
        int last = loadRange.getEnd();
        if (first != -1) {
            for (int i = first; i <= last && i < CAPACITY; i++) {
                DisplayItem item = sprites[i];
                if (item != null) {
                    animate |= item.update(currentTime);
                }
            }
        }
        if (animating && !animate && callback != null) {
            callback.run();
        }
        animating = animate;
        return animate;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * True while the titles are not loaded yet, so nothing should be drawn.
     */
    public boolean isBusy() {
        DataSet set = getDataSet();
        return set == null || !set.isLoaded();
    }

    public Range getBounds() {
        return bounds;
    }

    public void setPreloadRange(int first, int last) {
        bounds.set(first, last);
    }

    public Range getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(int first, int last) {
        visibleRange.set(first, last);
    }

    public Range getCachedRange() {
        return cachedRange;
    }

    public void setCachedRange(int first, int last) {
        cachedRange.set(first, last);
    }

    public void setRange(int first, int last) {
        loadRange.set(first, last);
    }

    /**
     * Items whose textures are drawn; TitleGridDraw walks this range.
     */
    public Range getLoadRange() {
        return loadRange;
    }

    /**
     * Items with the top texture priority: the visible ones.
     */
    public Range getPageRange() {
        return visibleRange;
    }

    /**
     * Items whose textures are loaded: the cached ones.
     */
    public Range getItemRange() {
        return cachedRange;
    }
}
