package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.SettingToggle;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlCaptureView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.HtmlWebView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/** Creates and discards the cached previous and next page views. */
class PageSlotController implements SettingToggle {
    /** The cached next page view. */
	ViewHost nextPage;
    /** Whether the next page is to be prepared. */
	boolean nextLoaded;
    /** The cached previous page view. */
    ViewHost prevPage;
    /** Whether the previous page is to be prepared. */
    boolean prevLoaded;
    /** The containing viewer. */
    final BaseWebView viewer;

    /**
     * @param baseWebView the owning viewer
     */
    PageSlotController(BaseWebView baseWebView) {
        // Initialize instance fields
        viewer = baseWebView;
        // Both slots start empty and unflagged, so isAutoHide reports no cached page on either
        // side until a PageLoadTask fills one.
        nextPage = null;
        prevPage = null;
        nextLoaded = false;
        prevLoaded = false;
    }

    /**
     * Create a cached page view for the given bookmark and view type.
     *
     * @param viewType view kind code (1 = HTML)
     * @param viewEntry the view id record
     * @param bookmark the anchor bookmark to render
     * @param lookaheadMode flag passed on to the capture view
     * @return the created page view, or null for other view types
     * @throws XmdfException when the view cannot be created
     */
    final ViewHost createPageView(int viewType, Daotbl_viewid viewEntry, BookmarkRecord bookmark, boolean lookaheadMode) throws XmdfException2 {
        // Stays null for any viewType other than 1, and then every step below is skipped and null
        // is returned.
        ViewHost view = null;
        try {
            if (viewType == 1) {
            	// Any exception here or while applying the settings is wrapped as XmdfException
            	// 71010 with code "90060".
            	ViewHost htmlView = new HtmlCaptureView(viewer.getContext(), lookaheadMode);
                view = htmlView;
                ((HtmlCaptureView) htmlView).setHtmlSettingsParameter(viewer.htmlSettings.contains(ViewerOption.viewport));
            }
        } catch (Exception e) {
            // Error creating page viewer
            throw new XmdfException2(
                    71010,
                    "90060",
                    e);
        }
        // The listeners are attached before lvfOpen so that a load completing during open still
        // reaches the viewer.
        if (view != null) {
            view.setLoadCompleteListener(viewer.viewEventListener);
            if (viewer.contentEventListener!=null) {
            	view.setContentEventListener(viewer.contentEventListener);
            }
            // The ViewState is built from the viewer's content manager and its loaded HTML
            // settings, with the bookmark as the anchor to render.
            ViewState state = new ViewState(
                    viewer.contentManager,
                    viewEntry,
                    null,
                    7,
                    bookmark,
                    false,
                    viewer.htmlSettingsLoaded);
            view.lvfOpen(state);
            view.setViewFocus();
        }
        if (view instanceof View) {
            ((View) view).setVisibility(View.VISIBLE);
            // Index 0 puts the cached page at the back of the layout, behind the page being shown.
            viewer.contentLayout.addView((View) view, 0);
            // With no paging effect running, the current page is raised again so the new cached
            // page stays hidden behind it.
            if (!viewer.pagingEffect.isLocked()) {
                View currentView = viewer.viewCache.getView(viewer.currentViewId);
                if (currentView != null) {
                    currentView.bringToFront();
                }
            }
        }
        return view;
    }

    /**
     * Returns whether a cached page exists for the specified side.
     * 
     * @param next Whether to act on next.
     * @return true if a cached page exists, false otherwise.
     */
    @Override
    public boolean isAutoHide(boolean next) {
        // This method reports whether a page is cached, not whether it is hidden; the interface
        // names are reused for other meanings here.
        return (next && nextPage != null) ||
            (next == false && prevPage != null);
    }

    /**
     * Returns whether the specified side is to be prepared.
     * 
     * @param next Whether to act on next.
     * @return the flag of the specified side.
     */
    @Override
    public boolean isLocked(boolean next) {
        // This returns the prepare flag of the side: nextLoaded for next, prevLoaded for previous.
        return (next ? nextLoaded : prevLoaded);
    }

    /**
     * Sets whether the previous page is to be prepared.
     * 
     * @param autoHide the new flag value.
     */
    @Override
    public void setAutoHide(boolean autoHide) {
        // setAutoHide controls the previous side's flag.
        prevLoaded = autoHide;
    }

    /**
     * Sets whether the next page is to be prepared.
     * 
     * @param locked the new flag value.
     */
    @Override
    public void setLocked(boolean locked) {
        // setLocked controls the next side's flag.
        nextLoaded = locked;
    }

    /**
     * Prepares the cached page for the specified side.
     * 
     * @param next Whether to prepare the next page.
     */
    @Override
    public void setFocusable(boolean next) {
        // When the side is not flagged, the bitmap callback is fired at once with a null bitmap,
        // so the effect and state logic still run.
        if ((next && !nextLoaded) || (!next && !prevLoaded)) {
            // Not supposed to load now
            viewer.viewEventListener.onLoadedWithBitmap(next, null);
        } else {
            boolean enabled = true;
            // Both slots are cleared first, so at most one cached side exists at a time.
            if (nextPage != null || prevPage != null) {
                // Discard any cached pages
                setVisible(true);
                setVisible(false);
            }
            // Check the current view type
            View currentView = viewer.viewCache.getView(viewer.currentViewId);
            // The flag is consumed only while an HtmlWebView is current, and the load state is set
            // to 2000 for next or 2001 for previous.
            if (currentView instanceof HtmlWebView) {
                if (next) {
                    viewer.viewEventListener.setLoadState(2000);
                    nextLoaded = false;
                } else {
                    viewer.viewEventListener.setLoadState(2001);
                    prevLoaded = false;
                }
            }

            // A missing entry, a missing neighbour id or an unknown neighbour record each leave
            // enabled false.
            Daotbl_viewid viewEntry = viewer.getCurrentViewEntry();
            if (viewEntry != null) {
                Integer viewIndex = null;
                if (next) {
                    viewIndex = viewEntry.getCOLV_next_id();
                } else {
                    viewIndex = viewEntry.getCOLV_prev_id();
                }

                if (viewIndex != null) {
                    viewEntry = viewer.findViewIdEntry(viewIndex);
                    // The bookmark is built even when the neighbour record is missing, but it is
                    // used only when that record exists.
                    BookmarkRecord bookmark = viewer.createPageBookmark(viewIndex, 0, true);
                    if (viewEntry != null) {
                        // Start asynchronous load
                        viewer.pendingRunnable =new PageLoadTask(this, viewEntry, bookmark, next);
                        // The build runs later on the handler, so the slot is still null when this
                        // method returns.
                        viewer.handler.post(viewer.pendingRunnable);
                    } else {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
            } else {
                enabled = false;
            }

            // The load state is reset only when nothing is cached and no load was posted.
            if (nextPage == null && prevPage == null && !enabled) {
                // If nothing is loading, return to normal
                viewer.viewEventListener.setLoadState(0);
            }
        }
    }

    /**
     * Removes or closes the cached page of the specified side.
     * 
     * @param next Whether to act on next.
     */
    @Override
    public void setVisible(boolean next) {
        // A page that is a View is only detached from the layout and never closed; a page that is
        // not a View is closed instead. Either way the slot is cleared.
        if (next && nextPage != null) {
            if (nextPage instanceof View) {
                if (viewer.contentLayout.indexOfChild((View) nextPage) != -1) {
                    viewer.contentLayout.removeView((View) nextPage);
                }
            } else {
                nextPage.close();
            }
            nextPage = null;
        } else if (!next && prevPage != null) {
            if (prevPage instanceof View) {
                if (viewer.contentLayout.indexOfChild((View) prevPage) != -1) {
                    viewer.contentLayout.removeView((View) prevPage);
                }
            } else {
                prevPage.close();
            }
            prevPage = null;
        }
    }
}
