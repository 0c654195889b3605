/*
 * Handles the viewer's three loading messages. Message 1 opens the initial view, 2 opens the view
 * described by the viewer's viewLoader, and 3 checks that the current view is present in the view
 * cache. Message 1 queues message 3 itself after loading, so the check follows the initial load.
 * Exceptions and out-of-memory errors are passed to the content event listener instead of
 * propagating.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/** Handles the open, view-load and view-check messages. */
class ViewerMessageHandler extends Handler {
    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * Constructor.
     * 
     * @param viewer the owning viewer
     */
    ViewerMessageHandler(BaseWebView viewer) {
        // The no-argument Handler constructor uses the looper of the creating thread, so these
        // messages run on that thread.
        super();
        // Initialize instance fields
        this.viewer = viewer;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case 1:
                try {
                    // Without an initial bookmark, view id 0 is loaded. A bookmark whose view id
                    // is unknown is replaced by the first view id and then dropped, so loadView
                    // receives a null bookmark.
                    int viewId = 0;
                    if (viewer.initialBookmark != null) {
                        if (viewer.containsViewId(viewer.initialBookmark)) {
                            viewId = viewer.initialBookmark.getPage();
                        } else {
                            viewId = viewer.getFirstViewId();
                            viewer.initialBookmark = null;
                        }
                    }
                    viewer.loadView(viewId, viewer.initialBookmark,
                               0);
                    // Queued on viewer.handler, not on this handler. Message 3 verifies the view
                    // just loaded.
                    viewer.handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    viewer.contentEventListener.onViewerException(e);
                }catch (OutOfMemoryError oe) {
                	// Out of memory error
                	viewer.contentEventListener.onViewerException(
                             new XmdfException2(76426, oe));
                }
                break;
            case 2:
                try {
                    // Nothing is opened when no loader has been set.
                    if (viewer.viewLoader != null) {
                        viewer.openViewEntry(viewer.viewLoader.rate,
                                viewer.viewLoader.location,
                                viewer.viewLoader.moveType,
                                viewer.viewLoader.viewRecord,
                                viewer.viewLoader.params);
                    }
                } catch (Exception e) {
                    // A locked paging effect is disabled before the error is reported, so a failed
                    // open does not leave the animation running.
                    if (viewer.pagingEffect.isLocked()) {
                        // Turn the animation effect off
                        viewer.pagingEffect.setEnabled(false);
                    }
                    viewer.contentEventListener.onViewerException(
                            new XmdfException2(71009,
                            		"90017", e));
                }catch (OutOfMemoryError oe) {
                	// Out of memory error
                	viewer.contentEventListener.onViewerException(
                             new XmdfException2(76426, oe));
                }
                break;
            case 3:
                View currentView = viewer.viewCache.getView(viewer.currentViewId);
                // A missing cached view is reported as 71009 with detail 90017, the same codes
                // used for a failed open in message 2.
                if (currentView == null) {
                    // Error setting view
                    viewer.contentEventListener
                            .onViewerException(new XmdfException2(
                                    71009,
                                    		"90017"));
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner handlers, such as a failure inside message
            // 3.
            viewer.contentEventListener.onViewerException(e);
        }
    }
}
