package jp.co.welrirel.exapps.deskapp.app.list;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.exapps.deskapp.sprite.touch.TouchSpriteManager;
import jp.co.welrirel.graphics.util.Range;

/**
 * Item views of the desk side list (tabs 1/2): one title DisplayItem per item of the
 * ContentItem's selected data set. The list copy of the tab 4 adapter
 * (board.render.piece.DeskListAdapter), which holds ToolItem views.
 * Ranges: the X range holds the items inside the eye, the Y range the items kept cached, the
 * pinch range the items drawn and the fling range every item.
 */
public class DeskListAdapter extends TouchSpriteManager {

    private final ContentItem dataSource;

    public DeskListAdapter(ContentItem src) {
        super();
        dataSource = src;
    }

    private DataSet getDataSet() {
        return dataSource.getItem(dataSource.getSelectedIndex());
    }

    /**
     * Rebuilds one view slot per item of the selected data set.
     */
    @Override
    public void init() {
        releaseSprites();
        sprites.clear();
        DataSet set = getDataSet();
        int count = set != null ? set.getSize() : 0;
        for (int i = 0; i < count; i++) {
            sprites.add(null);
        }
        if (count == 0) {
            setFlingRange(-1, -1);
            setXRange(-1, -1);
        } else {
            setFlingRange(0, count - 1);
        }
    }

    public int getSprites() {
        return sprites.size();
    }

    public boolean isEmpty() {
        return sprites.isEmpty();
    }

    /**
     * Views are made while the data is still loading (no items yet).
     */
    public boolean isBusy() {
        return isIdle();
    }

    public DisplayItem getItem(int position) {
        if (position < 0 || position >= sprites.size()) {
            return null;
        }
        return (DisplayItem) getSprite(position);
    }

    @Override
    protected MagazineItemSprite createSprite(int index) {
        DataItem dataItem = getDataSet().getItem(index);
        if (dataItem == null) {
            throw new IllegalArgumentException("NO data item. " + index);
        }
        return new DisplayItem(dataItem);
    }

    /** Every item. */
    public Range getRange() {
        return getFlingRange();
    }

    public Range getCacheRange() {
        return getFlingRange();
    }

    /** Items inside the eye. */
    public Range getVisibleRange() {
        return getXRange();
    }

    public Range getCenterRange() {
        return getXRange();
    }

    public Range getQuery() {
        return getXRange();
    }

    public void setSelectionRange(int start, int end) {
        setXRange(start, end);
    }

    /** Items kept cached. */
    public Range getBoundsRange() {
        return getYRange();
    }

    public void setVisibleRange(int start, int end) {
        setYRange(start, end);
    }

    /** Items drawn: the eye's items and a margin on each side. */
    public Range getPrerotateRange() {
        return getPinchRange();
    }

    public void setLoadRange(int start, int end) {
        setPinchRange(start, end);
    }
}
