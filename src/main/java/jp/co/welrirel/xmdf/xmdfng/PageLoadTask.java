package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/** Task that builds the cached next/prev page view. */
class PageLoadTask implements Runnable {
    /** The view id record to open. */
    final Daotbl_viewid viewRecord;
    /** The bookmark anchor to render. */
    final BookmarkRecord location;
    /** true for the next page, false for previous. */
    final boolean forward;
    /** The slot controller that owns this task. */
    final PageSlotController owner;

    /**
     * @param pageSlotController the slot controller that owns this task
     * @param entry the view id record to open
     * @param bookmark the bookmark anchor to render
     * @param lookaheadMode true for the next page, false for previous
     */
    PageLoadTask(PageSlotController pageSlotController, Daotbl_viewid entry, BookmarkRecord bookmark, boolean lookaheadMode) {
        // Initialize instance fields
        owner = pageSlotController;
        // The lookahead flag selects the target slot and is also passed on to createPageView as
        // its lookahead mode.
        viewRecord = entry;
        location = bookmark;
        forward = lookaheadMode;
    }

    @Override
    public void run() {
        // Nothing is built once the content manager has been released.
        if (owner.viewer.contentManager != null) {
            try {
                int viewType = viewRecord.getCOLV_view().intValue();
                // Create the page viewer
                ViewHost view = owner.createPageView(viewType, viewRecord, location, forward);
                if (forward) {
                    owner.nextPage = view;
                } else {
                    owner.prevPage = view;
                }
            } catch (Exception e) {
                // Error creating page viewer
                owner.viewer.contentEventListener.onViewerException(
                        new XmdfException2(71009,
                        		"90016", e));
            }catch (OutOfMemoryError oe) {
            	// Out of memory error
            	owner.viewer.contentEventListener.onViewerException(new XmdfException2(76426, oe));
            }
            // The load state returns to 0 when neither slot holds a page, which includes the
            // failure cases caught above.
            if (owner.nextPage == null && owner.prevPage == null) {
                // If nothing is loading, return to normal
                owner.viewer.viewEventListener.setLoadState(0);
            }
        }
    }
}
