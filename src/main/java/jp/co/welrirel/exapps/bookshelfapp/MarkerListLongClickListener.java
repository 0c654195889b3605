package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;

/**
 * Handles a long press on a MarkerListApp row by scrolling the row fully into view, saving its
 * position in the tab state and opening a menu or confirmation dialog that fits the row's tag.
 */
class MarkerListLongClickListener implements AdapterView.OnItemLongClickListener {
    final MarkerListApp app;

    MarkerListLongClickListener(MarkerListApp app) { this.app = app; }

    @Override
    public boolean onItemLongClick(AdapterView view, View item, int listPosition, long itemId) {
        // Returning true consumes the press and does nothing while the adapter or app is busy,
        // when returning from the viewer, without a recorded touch, with several pointers down or
        // with no row view; lastMotionEvent comes from the touch listener.
        if (app.isAdapterBusy() || app.isBusy() || app.isReturningFromViewer() || app.lastMotionEvent == null
                || app.lastMotionEvent.getPointerCount() > 1 || item == null) {
            return true;
        }
        BookshelfListView lv = app.getBookshelfListView();
        // Flags on the list view are set before any scrolling so the list treats the coming scroll
        // and redraw accordingly.
        lv.scrollStopPending = true;
        lv.needsRefresh = true;
        int last = lv.getLastVisiblePosition();
        // bottomOver is how far the row's bottom passes the list's inner bottom; for a list 800
        // high with padding 10 and a row ending at 820, it is 30.
        int bottomOver = item.getBottom() - lv.getHeight() + lv.getPaddingBottom();
        // A row cut off at the top is pinned to top 0; a cut-off last visible row is moved so its
        // bottom sits on the padding, e.g. 800 - 100 - 10 puts a 100-high row at top 690.
        if (item.getTop() < 0) {
            lv.setSelectionFromTop(listPosition, 0);
        } else if (bottomOver > 0 && listPosition == last) {
            lv.setSelectionFromTop(listPosition, lv.getHeight() - item.getHeight() - lv.getPaddingBottom());
        }
        app.tabManager.getTabState(app.tabManager.getCurrentTabId()).position = listPosition;
        ShelfItemHolder holder = (ShelfItemHolder) item.getTag();
        if (holder != null && holder.tag != null) {
            Object itemTag = holder.tag;
            // selectedView is cleared first so rows that open no menu leave nothing selected.
            app.selectedView = null;
            boolean ret = false;
            if (itemTag instanceof BookshelfItem) {
                BookshelfItem bookItem = (BookshelfItem) itemTag;
                ContentInfo2 book = bookItem.book;
                int kind = book.getKind();
                // A kind 5 book returns false, leaving the long press unconsumed and showing no
                // menu.
                if (5 == kind) {
                    return ret;
                }
                app.selectedView = item;
                // A book that isSelectedBook reports as selected gets the back-confirm dialog
                // instead of the item menu.
                if (MarkerListApp.isSelectedBook(app, book)) {
                    app.showBackConfirmDialog();
                    ret = true;
                } else {
                    app.showItemMenu(bookItem);
                    ret = true;
                }
            } else if (itemTag instanceof ContentEntry) {
                app.selectedView = item;
                ContentEntry markerInfo = (ContentEntry) itemTag;
                app.showEntryMenu(markerInfo);
                ret = true;
            }
            return ret;
        }
        // Rows with no holder or holder tag consume the press without any action.
        return true;
    }
}
