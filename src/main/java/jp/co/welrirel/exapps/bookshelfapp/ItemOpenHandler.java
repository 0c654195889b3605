/*
 * Handles a message whose arg1 is a list position: it opens the bookshelf item at that position as
 * a nested list, or shows the back-confirm dialog when that book is already the selected one.
 * Before switching, it stores the current tab's position and search text and pushes a bundle of
 * the tab state onto the state stack, so the previous list can be restored later. It then sets the
 * selected-item title, installs the bookshelf list view, applies layout mode 3, rewrites the tab
 * state for the book and reloads the tab list.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.ResourceIds;

class ItemOpenHandler extends Handler {
    final MarkerListApp app;

    ItemOpenHandler(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        Object item = this.app.getListAdapter().getItem(msg.arg1);
        // Entries that are not BookshelfItem, including null, are ignored.
        if (!(item instanceof BookshelfItem)) {
            return;
        }
        ContentInfo2 book = ((BookshelfItem) item).book;
        if (MarkerListApp.isSelectedBook(this.app, book)) {
            this.app.showBackConfirmDialog();
        } else if (!this.app.isBusy() && !this.app.isReturningFromViewer() && !this.app.isAdapterBusy()) {
            AbsTabState ts = this.app.tabManager.getTabState(this.app.tabManager.getCurrentTabId());
            ts.position = msg.arg1;
            String cond = this.app.searchEditText.getText().toString();
            // Whitespace-only search text is stored as an empty string.
            if (cond == null || "".equals(cond.trim())) {
                cond = "";
            }
            ts.searchCondition = cond;
            Bundle b = ts.createStateBundle(ts.layoutId, ts.layer, ts.position, 0, ts.titleBarText, ts.dataCondition, ts.markerId, ts.searchCondition, 0);
            MarkerListApp.getButton(this.app, new LayoutInflater[0]).pushState(b);
            // The book's note is carried only when the layout id is 2; any other layout gets an
            // empty string.
            String note = ts.layoutId == 2 ? book.getNote() : "";
            MarkerListApp.setTitleText(this.app, this.app.getString(ResourceIds.selectedItemTitle));
            BookshelfListView listView = MarkerListApp.getBookshelfListView(this.app, new LayoutInflater[0]);
            MarkerListApp.applyListView(this.app, listView);
            MarkerListApp.applyLayoutMode(this.app, 3, ts.layoutId);
            // The bundle was pushed before this setState, so it keeps the earlier values, and
            // reloadTabList then reads the dataCondition that setState has just written.
            ts.setState(3, 4, -1, 0, this.app.getString(ResourceIds.selectedItemTitle), book.getContentId(), note, cond, "", "", 0);
            MarkerListApp.reloadTabList(this.app, ts.dataCondition, true);
        }
    }
}
