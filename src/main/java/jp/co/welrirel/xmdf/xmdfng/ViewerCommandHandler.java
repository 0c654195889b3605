/*
 * Runs text-search navigation as a chain of Handler messages over state kept on the viewer.
 * Messages 1 to 3 open the next view for a forward (1, 2) or backward (3) search, then post
 * message 4 with the same command. Message 4 continues the search on the newly shown view. When no
 * further view exists, startNavigation reopens the start page and posts message 5 to show the
 * result. Messages 6 to 11 start, reset or end a search directly. Flags such as searchRound,
 * searchCancelled and the alert flags are read and written on the viewer.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/** Drives text-search navigation across pages. */
public final class ViewerCommandHandler extends Handler {
	/** The viewer owning this handler. */
	final BaseWebView viewer;
    /**
     * Constructor
     * 
     * @param viewer The containing viewer.
     */
    public ViewerCommandHandler(BaseWebView viewer) {
        // The no-argument Handler constructor binds to the looper of the thread that creates this
        // object, so every message is handled on that thread.
        super();
        // Initialize instance fields
        this.viewer = viewer;
    }

    /**
     * Ends a search without a further hit: returns to the page where the search
     * started, or shows the alert on the current page.
     * 
     * @param command search direction (1 or 2 forward, 3 backward)
     * @throws XmdfException when returning to the start position fails
     */
    private void startNavigation(int command) throws XmdfException2 {
        // isDialog stays true only when the search was not cancelled and the search effect is
        // still running. That is also the only case in which the running effect is cancelled here
        // and the toast and panel change are shown on the current page.
        boolean isDialog = true;
        int message = 78009;
        if (viewer.searchCancelled == false && viewer.textSearchEffectListener.isSearching()) {
            viewer.cancelSearchEffect();
        } else {
            isDialog = false;
        }
        try {
            // A backward search (3) that is not returning to the start uses the backward message
            // code and flag. Command 2 in the same state only marks the forward alert as shown.
            if (command != 1 && !viewer.returningToStart) {
                if (command == 2) {
                    viewer.alertShownForward = true;
                } else {
                    message = 78010;
                    viewer.alertShownBackward = true;
                }
            } else {
                if (viewer.searchRound == 0) {
                    message = 78015;
                }
                viewer.alertShownForward = true;
            }

            // A search with no completed round (searchRound 0) always ends with 78015, overriding
            // the codes chosen above. For example, command 3 with searchRound 0 reports 78015, not
            // 78010.
            if (viewer.searchRound == 0) {
                message = 78015;
            }

            // When the view has moved away from where the search began, the searcher is reset and
            // the start page is reopened with move type 5. The alert is then deferred to message
            // 5, which is queued after the page open. On the start page itself the alert is shown
            // directly.
            if (viewer.currentViewId != viewer.searchStartBookmark.getPage()) {
                ((TextSearcher) viewer.getSecondView()).returnStartPos();

                viewer.openPage(viewer.searchStartBookmark.getPage(),
                		viewer.searchStartBookmark, 5);

                PageCacheListener listener = new PageCacheListener(command, message);

                Message msg = viewer.messageHandler.obtainMessage(5, listener);
                viewer.messageHandler.sendMessage(msg);
            } else {
                if (isDialog) {
                    viewer.contentEventListener.onShowAlertToast(message);
                }
                viewer.showViewAgain();

                if (isDialog) {
                    viewer.textSearchEffectListener.setOptionPanelChange();
                }
                viewer.textSearchEffectListener.show2();
            }
        } catch (Exception e) {
            // Any failure, including a failed cast of the second view, is rethrown with code
            // 76506, and the callers in handleMessage report it.
            throw new XmdfException2(76506, e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the viewer's message handler has been cleared are dropped.
        if (viewer.messageHandler == null) {
            return;
        }
        switch (msg.what) {

        case 1:
        case 2:
        case 3:
        	try {
            	int command = msg.what;

                // While a finish is pending, no further page is opened.
                if (viewer.searchPending) {
                    break;
                }

                // Commands 1 and 2 look forward and 3 looks backward. If there is no view in that
                // direction, skipSearchMode is set and the search ends.
                Daotbl_viewid entry = viewer.findViewToShow(command == 1 || msg.what == 2);
                if (entry == null) {
                    viewer.skipSearchMode = true;
                    startNavigation(command);
                    break;
                }

                int viewIndex = entry.getCOLV_view_id();
                BookmarkRecord bookmark = null;
                // Only a backward search builds a bookmark, at offset 0 of the target view; a
                // forward search passes null to openPage.
                if (command != 1 && command != 2) {
                    bookmark = viewer.createPageBookmark(viewIndex, 0, true);
                }

                viewer.openPage(viewIndex, bookmark,
                     5);

                // The search continues in message 4, which is queued after the page open so it
                // runs against the newly opened view.
                Message message = viewer.messageHandler.obtainMessage(4, Integer.valueOf(command));
                viewer.messageHandler.sendMessage(message);
        	} catch (Exception e) {
        		viewer.contentEventListener.onViewerException(new XmdfException2(76506, e));
        	}
            break;
        case 4:
            // Message 4 must carry the command as an Integer; any other payload is ignored.
            if (msg.obj == null) {
                break;
            }
            if (!(msg.obj instanceof Integer)) {
                break;
            }
            try {
                if (viewer.searchPending) {
                    break;
                }

                int command = ((Integer) msg.obj).intValue();

                if (viewer.viewCache.getView(viewer.currentViewId) == null) {
                    // カレントビューが取得できない
                    startNavigation(command);
                    break;
                }

                if (((ViewHost) viewer.getSecondView()).isDispContents()) {
                    // カレントビューのコンテンツ反映が発生している
                    if (viewer.searchCancelled == false) {
                        // The direction is remembered for message 11 only when the search is not
                        // cancelled.
                        viewer.navigationMode = command;
                    }

                    // Commands 1 and 2 both continue with the default forward search. Command 3
                    // clears returningToStart before searching backward.
                    if (command == 1 || command == 2) {
                    	viewer.startNextSearchDefault(viewer.searchText);
                    } else if (command == 3) {
                    	viewer.returningToStart = false;
                    	viewer.startPrevSearch(viewer.searchText, false);
                    }
                } else {
                    // カレントビューのコンテンツ反映が発生していない
                    viewer.showViewAgain();
                    viewer.textSearchEffectListener.setOptionPanelChange();
                    viewer.textSearchEffectListener.show2();
                }
            } catch (Exception e) {
            	viewer.contentEventListener.onViewerException(new XmdfException2(76506, e));
            }
            break;
        case 5:
            if (msg.obj == null) {
                break;
            }
            if (!(msg.obj instanceof PageCacheListener)) {
                break;
            }
            try {
                PageCacheListener listener = (PageCacheListener) msg.obj;

                // After a completed round, a search in the opposite direction is started from the
                // start position (forward modes start a backward search, mode 3 a forward one),
                // and searchRound goes back to 0.
                if (viewer.searchRound > 0) {
                    if (listener.getMode() == 1 || listener.getMode() == 2) {
                        viewer.searchRound = 0;
                        viewer.returningToStart = false;
                        viewer.startPrevSearch(viewer.searchText, true);
                    } else if (listener.getMode() == 3) {
                        viewer.searchRound = 0;
                        viewer.startNextSearch(viewer.searchText, true);
                    }
                }

                // searchCancelled is read for the toast and the panel change and cleared only at
                // the end. A cancelled search therefore skips both but still redisplays the view.
                if (viewer.searchCancelled == false) {
                	viewer.contentEventListener.onShowAlertToast(listener.getToastCode());
                }
                viewer.showViewAgain();

                if (viewer.searchCancelled == false) {
                    viewer.textSearchEffectListener.setOptionPanelChange();
                }
                viewer.textSearchEffectListener.show2();
                viewer.searchCancelled = false;
            } catch (Exception e) {
            	viewer.contentEventListener.onViewerException(new XmdfException2(76506, e));
            }
            break;
        case 6:
        	viewer.startNextSearchDefault(viewer.searchText);
            break;
        case 7:
        	viewer.startPrevSearchDefault(viewer.searchText);
            break;
        case 8:
        	viewer.startFirstSearchDefault(viewer.searchText);
            break;
        case 9:
        	// Resets the effect and, unless the search was cancelled, makes the last shown
        	// position the new search start. After a cancel, the earlier start position is kept.
        	viewer.effectController.reset();
        	viewer.textSearchEffectListener.show2();

            if (viewer.searchCancelled == false) {
            	viewer.searchStartBookmark.setLocator(viewer.lastBookmark.getLocator());
            	viewer.searchStartBookmark.setPage(viewer.lastBookmark.getPage());
            }
            viewer.searchRound = 0;
            break;
        case 10:
        	viewer.startPrevSearch(viewer.searchText, true);
            break;
        case 11:
            try {
                if (viewer.searchRound > 0) {
                    // Ends like message 5, but the direction comes from navigationMode, which
                    // message 4 stores, and no toast or panel change is shown.
                    if (viewer.navigationMode == 1 || viewer.navigationMode == 2) {
                        viewer.searchRound = 0;
                        viewer.returningToStart = false;
                        viewer.startPrevSearch(viewer.searchText, true);
                    } else if (viewer.navigationMode == 3) {
                        viewer.searchRound = 0;
                        viewer.startNextSearch(viewer.searchText, true);
                    }
                }
                viewer.showViewAgain();
                viewer.textSearchEffectListener.show2();
                viewer.searchCancelled = false;
            } catch (Exception e) {
            	viewer.contentEventListener.onViewerException(new XmdfException2(76506, e));
            }
            break;

        default:
            break;
        }
    }
}
