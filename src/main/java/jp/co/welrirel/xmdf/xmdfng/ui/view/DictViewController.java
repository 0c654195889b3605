/*
 * List controller backed by the dictionary view's request listener. Most methods forward to that
 * listener and do nothing, or return null or false, when it is null. Beyond forwarding, it returns
 * the view to mode 0 on reset, records a history entry before jumping to a chosen result, and
 * releases the pointer over the current search region when a search starts. It shares the view's
 * requestListener, eventListener, mode, pendingHide and wasVisible fields with the view's other
 * listeners.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

class DictViewController implements DictListController {
    final XmdfDictView dictView;

    DictViewController(XmdfDictView view) {
        this.dictView = view;
    }

    @Override
    public SearchResultListInfo getSearchResult(int startCellNo, boolean isResultAreaBack) {
        if (this.dictView.requestListener == null) {
            return null;
        }
        return this.dictView.requestListener.getSearchResult(startCellNo, isResultAreaBack);
    }

    @Override
    public void reset() {
        // The preview is destroyed before the search is cleared. setMode(0, true) runs even
        // without a request listener, so reset always leaves mode 0.
        if (this.dictView.requestListener != null) {
            destroyPreview();
            this.dictView.requestListener.clearSearch();
        }
        this.dictView.setMode(0, true);
    }

    @Override
    public void showError(Exception e) {
        this.dictView.reportError(e);
    }

    @Override
    public void updatePreview(BookMark bookMark) {
        if (this.dictView.requestListener != null) {
            this.dictView.requestListener.updatePreview(bookMark);
        }
    }

    @Override
    public void previewSetting(FontInfo fontInfo, Rect rect) {
        if (this.dictView.requestListener != null) {
            this.dictView.requestListener.previewSetting(fontInfo, rect);
        }
    }

    @Override
    public void selectResult(SearchResultData searchresultdata) {
        // Acts only in mode 1. The search is cleared first; the jump needs an event listener as
        // well.
        if (this.dictView.requestListener != null && this.dictView.mode == 1) {
            this.dictView.requestListener.clearSearch();
            if (this.dictView.eventListener != null) {
                // A history entry pairs the host's preview state with the list's current search
                // cursor. It is skipped when the host returns no preview state, but the jump below
                // still happens.
                BookmarkRecord previewState = this.dictView.eventListener.getPreviewState();
                if (previewState != null) {
                    DictPreviewState state = new DictPreviewState(previewState, this.dictView.listView.buildSearchState());
                    HistoryStack.getInstance().push(state);
                }
                // wasVisible is held true only while the host applies the bookmark built from the
                // result's block, char and flow IDs.
                this.dictView.wasVisible = true;
                BookMark bookmark = new BookMark();
                bookmark.setBlockNo(searchresultdata.getBlockNo());
                bookmark.setCharID(searchresultdata.getCharID());
                bookmark.setFlowID(searchresultdata.getFlowID());
                this.dictView.requestListener.setIsEnableDrawUpdate(true);
                this.dictView.eventListener.updateBookMark(bookmark);
                this.dictView.wasVisible = false;
            }
        }
    }

    @Override
    public void setPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener) {
        if (this.dictView.requestListener != null) {
            this.dictView.requestListener.setXmdfDrawPreviewListener(listener);
        }
    }

    @Override
    public boolean startSearch(String word) {
        boolean result = false;
        // The search runs whenever a request listener exists. The pointer release before it
        // happens only when no hide is pending.
        if (this.dictView.requestListener != null) {
            if (!this.dictView.pendingHide
                    && this.dictView.listView != null) {
                // The list's search info number indexes searchRegions; an index past the end or a
                // null entry skips the release.
                int index = this.dictView.listView.getSearchInfo().getNumber();
                if (index < this.dictView.searchRegions.size()) {
                    DictEntry selected = (DictEntry) this.dictView.searchRegions.get(index);
                    if (selected != null) {
                        // Release the pointer at the centre of the selected region
                        int mx = selected.getBounds().left + ((selected.getBounds().right - selected.getBounds().left) / 2);
                        int my = selected.getBounds().top + ((selected.getBounds().bottom - selected.getBounds().top) / 2);
                        // For example, bounds left 10, right 50, top 20 and bottom 60 give the
                        // point (30, 40). Odd widths round down.
                        Point p = new Point(mx, my);
                        this.dictView.requestListener.requestReleasePointer(p);
                        // Once set, pendingHide makes later calls go straight to the search until
                        // something clears it.
                        this.dictView.pendingHide = true;
                    }
                }
            }
            result = this.dictView.requestListener.startSearch(word);
        }
        return result;
    }

    @Override
    public void clearSearch() {
        if (this.dictView.requestListener != null) {
            this.dictView.requestListener.clearSearch();
        }
    }

    @Override
    public void destroyPreview() {
        if (this.dictView.requestListener != null) {
            this.dictView.requestListener.previewDestroy();
        }
    }

    @Override
    public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener() {
        if (this.dictView.requestListener == null) {
            return null;
        }
        return this.dictView.requestListener.getRequestGaijiImageListener();
    }
}
