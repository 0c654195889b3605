/*
 * Adapts an XMDFView to the DictViewCallback interface. It forwards preview-position queries and
 * errors to the view, jumps to a given bookmark, and reopens the dictionary view when the current
 * flow is at its search top.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

class BookMarkCallbackImpl implements DictViewCallback {
    private final XMDFView view;

    BookMarkCallbackImpl(final XMDFView view) {
        this.view = view;
    }

    public BookmarkRecord getPreviewState() {
        return this.view.getCurrentPosition();
    }

    public void onError(final Exception e) {
        this.view.onError(e);
    }

    public void updateBookMark(final BookMark bookMark) {
        // A null bookmark leaves the view untouched. Otherwise the forward canvas is set before
        // the jump and the redraw is started only after the jump has been applied.
        if (bookMark != null) {
            this.view.uiBase.setForwardCanvas();
            this.view.uiBase.jumpToBookMark(bookMark);
            this.view.startRedraw();
        }
    }

    public void finish() {
        // Nothing is refreshed unless the UI base exists and is at the search flow top, and the
        // dictionary view exists and can show search.
        if (this.view.uiBase != null && this.view.uiBase.isSearchFlowTop()) {
            if (this.view.dictView != null && this.view.dictView.canShowSearch()) {
                this.view.updateDictView(true);
            }
        }
    }
}
