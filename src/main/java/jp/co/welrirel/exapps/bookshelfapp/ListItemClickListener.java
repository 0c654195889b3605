package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.AdapterView;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;

/**
 * Routes a tap on a BookShelfApp list row: it records the current search text and tapped position
 * in the current tab state, then either descends into another list layer or opens the viewer,
 * depending on the row's tag.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final BookShelfApp app;

    ListItemClickListener(BookShelfApp app) { this.app = app; }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored while an animation, search or scroll is in progress, or when no row
        // view is given, so tab state is left untouched in those cases.
        if (!app.isAnimationExecuting() && !app.isSearching() && !app.isScrolling() && view != null) {
            AbsTabState tabState = app.mTabStateProcess.getTabState(app.mTabStateProcess.getCurrentTabId());
            String searchStr = "";
            if (app.mSearchText != null) {
                searchStr = app.mSearchText.getText().toString().trim();
            }
            // Search text is trimmed, and a blank or missing search box stores an empty searchId.
            tabState.searchId = (searchStr == null || "".equals(searchStr.trim())) ? "" : searchStr;
            tabState.position = position;
            // topOffset is reset so that a later restore scrolls the tapped position to the top
            // with no offset.
            tabState.topOffset = 0;
            ShelfItemHolder holder = (ShelfItemHolder) view.getTag();
            // Rows without a holder or holder tag do nothing beyond the tab-state update above.
            if (holder != null && holder.tag != null) {
                Object itemTag = holder.tag;
                if (itemTag instanceof BookshelfItem) {
                    BookshelfItem bookItem = (BookshelfItem) itemTag;
                    ContentInfo2 content = bookItem.book;
                    int kind = content.getKind();
                    // A BookshelfItem of kind 5 opens a further layer after selecting position 1,
                    // like a tag that is neither BookshelfItem nor ContentEntry; other kinds open
                    // the viewer.
                    if (5 == kind) {
                        app.getListView().setSelection(1);
                        app.enterNextLayer(itemTag);
                    } else {
                        // The tapped view is kept in mSelectedView before starting the viewer,
                        // where other listeners such as the expired-delete handler find it.
                        app.mSelectedView = view;
                        app.startViewer(itemTag);
                    }
                } else if (itemTag instanceof ContentEntry) {
                    app.mSelectedView = view;
                    app.startViewer(itemTag);
                } else {
                    app.getListView().setSelection(1);
                    app.enterNextLayer(itemTag);
                }
            }
        }
    }
}
