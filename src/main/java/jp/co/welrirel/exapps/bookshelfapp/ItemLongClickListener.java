/*
 * Long-click handler for the shelf list. It refuses while scrolling, animating or searching, or
 * when the last touch is missing or multi-touch. Otherwise it scrolls a partly hidden row into
 * full view, records the position in the current tab and opens an option menu for a book or a
 * bookmark. Returning true consumes the long click; returning false lets it pass on.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    ItemLongClickListener(BookShelfApp activity) {
        this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (activity.isScrolling() || activity.isAnimationExecuting()
                || activity.isSearching()) {
            return true;
        }
        
        // mMotionEvent is set by the touch listener. More than one pointer means a multi-finger
        // gesture, which is not treated as a long click.
        if (null == activity.mMotionEvent
                || activity.mMotionEvent.getPointerCount() > 1) {
            return true;
        }
        
        if (null != view) {
            final BookshelfListView list = activity.getListView();
            list.scrollStopPending = true;
            list.needsRefresh = true;
            int lastPosition = list.getLastVisiblePosition();
            // A positive offset means the row's bottom runs below the list's padded bottom edge.
            // For example, bottom 820, list height 800 and padding 10 give 30.
            int offset = view.getBottom() - list.getHeight() + list.getPaddingBottom();
            int top = view.getTop();
            // A row cut off at the top is pinned to the top. A cut-off last visible row is placed
            // so that its bottom meets the padded bottom.
            if (top < 0) {
                list.setSelectionFromTop(position, 0);
            } else if(offset > 0 && position == lastPosition) {
                list.setSelectionFromTop(position, list.getHeight() - 
                        view.getHeight() - list.getPaddingBottom());
            }
            activity.mTabStateProcess.getTabState(activity.mTabStateProcess.getCurrentTabId()).position = position;
            ShelfItemHolder holder = (ShelfItemHolder) view.getTag();
            if (null == holder ||null == holder.tag) {
               return true;
            }
            Object tag = holder.tag;
            activity.mSelectedView = null;
            
            if (tag instanceof BookshelfItem) {
                BookshelfItem bookItem = (BookshelfItem) tag;
                ContentInfo2 info = bookItem.book;
                // Items of kind 5 get no menu, and the long click is not consumed.
                if (info.getKind() != 5) {
                    activity.mSelectedView = view;
                    if (activity.isLimitDateExpired(info)) {
                        activity.showLimitDateExpiredDialog();
                    } else {
                        activity.showOptionMenu(bookItem);
                    }
                } else {
                    return false;
                }
            } else if (tag instanceof ContentEntry) {
                activity.mSelectedView = view;
                ContentEntry bookmark = (ContentEntry)tag;
                activity.showOptionBookmarkMenu(bookmark);
            } else {
                return false;
            }
        }
        return true;
    }

    private final BookShelfApp activity;
}
