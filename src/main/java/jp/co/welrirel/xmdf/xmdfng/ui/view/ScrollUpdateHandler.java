/*
 * Reacts to the engine's draw notifications by recording the visible range in the view, saving it
 * through BookmarkControl, and refreshing marks. Content types 4 and 2 save only the start
 * position, type 2 also refreshing the dictionary view; other types save the start-to-end range,
 * reapply stored user marks from BookmarkStore and act on a pending bookmark record once. Errors
 * go to view.onError, and scroll updates are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColors;

class ScrollUpdateHandler implements ScrollUpdateListener {

    final XMDFView view;

    ScrollUpdateHandler(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    private void updateBookmarkPosition(long flowId, long startOffset, long endOffset) {
        view.markFlowId = flowId;
        view.markStartOffset = startOffset;
        view.markEndOffset = endOffset;

        // The range fields are updated even before the view is ready, but the position is
        // persisted only once isReady is set.
        if (view.isReady) {
            boolean isDragOrIdle = true;
            // The last savePosition argument is true only when no selection is active (no
            // controller or state 0), the view is unmasked, and there is no movie view or it has
            // finished.
            if (view.selectModeController == null || view.selectModeController.getState() == 0) {
                if (view.isMasked) {
                    isDragOrIdle = false;
                }
            } else {
                isDragOrIdle = false;
            }

            boolean movieIdle = view.movieView == null || view.movieView.isFinished();
            BookmarkControl.getInstance(view.getContext()).savePosition(view.viewId, flowId, startOffset, endOffset, isDragOrIdle && movieIdle);
        }
    }

    private boolean isMarkInRange(BookmarkRecord bookmarkRecord, BookMark startMark, BookMark endMark) {
        if (bookmarkRecord == null) {
            return false;
        }
        // Matches a type-1 record whose position equals both marks' flow index and whose color
        // value lies outside their offsets: for start 100 and end 200, a value of 50 or 250
        // matches, 150 does not.
        return bookmarkRecord.getType() == 1
               && bookmarkRecord.getPosition() == startMark.getFlowIndex()
               && bookmarkRecord.getPosition() == endMark.getFlowIndex()
               && (bookmarkRecord.getColor() < startMark.getOffset() || endMark.getOffset() < bookmarkRecord.getColor());
    }

    @Override
    public void updateDraw(BookMark startMark, BookMark endMark) {
        try {
            // The loupe image is refreshed from the draw view's bitmap only while the book is in
            // character-select status.
            if (view.loupeController != null
                    && view.getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT) {
                view.loupeController.update(view.drawView.getBitmap(), view.isLandscapeView);
            }
            if (view.getContentsType() == 4) {
                if (startMark != null) {
                    // Type 4 saves a zero-length range at the start offset and drops any pending
                    // bookmark record; a null start mark skips both.
                    updateBookmarkPosition(startMark.getFlowID(), startMark.getOffset(), startMark.getOffset());
                    if (view.bookmarkRecord != null) {
                        view.bookmarkRecord = null;
                    }
                }
            } else if (view.getContentsType() == 2) {
                // Here startMark is used without a null check; a NullPointerException falls to the
                // catch and goes to onError.
                updateBookmarkPosition(startMark.getFlowID(), startMark.getOffset(), startMark.getOffset());
                if (view.dictView != null && view.dictView.canShowSearch()) {
                    view.updateDictView(true);
                }
            } else if (startMark != null && endMark != null) {
                updateBookmarkPosition(startMark.getFlowID(), startMark.getOffset(), endMark.getOffset());
                // Queries stored entries for this file and view in the start flow between the two
                // offsets, with the long values cast to int for the query.
                ContentEntry[] queryBookmarks = BookmarkStore.queryBookmarks(view.getContext(), ContentType.getInstance().getFilePath(),
                        view.viewId, (int) startMark.getFlowIndex(), (int) startMark.getOffset(), (int) endMark.getOffset(), 1);
                if (queryBookmarks != null) {
                    for (int index = 0; index < queryBookmarks.length; index++) {
                        // Each entry's color index is mapped to a color, set as the current mark
                        // color and used for the user mark built from its section id, page and
                        // line.
                        int colorAt = MarkColors.colorAt(queryBookmarks[index].getColorIndex());
                        view.uiBase.setMarkColor(colorAt);
                        view.uiBase.setUserMark(new XmdfMarkInfo(
                                queryBookmarks[index].getSectionId(),
                                queryBookmarks[index].getSectionPage(),
                                queryBookmarks[index].getSectionLine(),
                                queryBookmarks[index].getSectionId(),
                                colorAt,
                                queryBookmarks[index].getDisplayName(),
                                3));
                    }
                }
                // Restores the listener's mark color after the loop, which left the last entry's
                // color set.
                if (view.markerEventListener != null) {
                    view.uiBase.setMarkColor(view.markerEventListener.getMarkColor());
                }
                if (view.bookmarkRecord != null) {
                    // When the record lies outside the visible offsets it jumps to its locator
                    // with the stored color value as offset, or to the top when the locator gives
                    // no bookmark.
                    if (isMarkInRange(view.bookmarkRecord, startMark, endMark)) {
                        BookMark bookmarkFromRecord = view.toBookMark(view.bookmarkRecord.getLocator());
                        if (bookmarkFromRecord != null) {
                            bookmarkFromRecord.setOffset(view.bookmarkRecord.getColor());
                            view.bookmarkRecord = null;
                            view.uiBase.jumpToBookMark(bookmarkFromRecord);
                        } else {
                            view.bookmarkRecord = null;
                            view.uiBase.getPageController().jumpToTop();
                        }
                    }
                    // The record is cleared whether or not a jump happened, so it is considered on
                    // at most one draw.
                    view.bookmarkRecord = null;
                }
            }
        } catch (Exception e) {
            // Any exception, including from the store query or a jump, is passed to onError
            // instead of reaching the engine.
            view.onError(e);
        }
    }

    @Override
    public void updateScroll(int vh, int vv, boolean isXmmFlag, boolean isXmbFlag, boolean isXmmRscFlag, int bh, int bv) {
        //noop
    }
}
