package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;

/**
 * Action callbacks of the title grid.
 */
public interface TitleCallbacks {

    public void onDelete(PageInfo item);

    public void onItemPick(SelectionState direction);

    public void onCancel();

    public void onOpen(PageInfo item);

    public void onSelect(PageInfo page);

    /**
     * Start dragging the current page.
     */
    public void startDrag();

    /**
     * Dragging has moved.
     */
    public void onMove(PageInfo item);

    /**
     * Finishing dragging the current page.
     */
    void stopDrag();

    /**
     * Restores the idle state and re-enables gestures.
     */
    void reset();

    /**
     * Notifies a state change carried by the holder.
     */
    void onNotice(StateHolder stat);

    /**
     * Requests a redraw.
     */
    public void refresh();

    /**
     * Called when the grid has no items.
     */
    public void onEmpty();

    /**
     * Back button.
     */
    public void onBack();

    /**
     * Turns the busy or panning mode on or off.
     */
    void setBusy(boolean b);

    /**
     * Moves to the given page position.
     */
    public void setPage(int pagePos);

    public void onRename(PageInfo item);

    public void onShare(PageInfo list);
}
