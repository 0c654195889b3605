package jp.co.welrirel.xmdf.xmdfng;

import android.graphics.Bitmap;

import jp.co.welrirel.xmdf.xmdfng.listener.PageLoadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;

/** Listens for page-load completion and drives paging-effect state. */
class ViewerStateListener implements PageLoadListener {
    /** The containing viewer. */
    final BaseWebView viewer;
    /** Current load state. */
    private int viewerState;

    /**
     * @param viewer the owning viewer
     */
    ViewerStateListener(BaseWebView viewer) {
        // Initialize instance fields
        this.viewer = viewer;
        // The initial state is 1000; the loading states used elsewhere are 2000 and 2001, and 0 is
        // normal.
        viewerState = 1000;
    }

    /**
     * Asks the move listener whether the page can move.
     * 
     * @param next true if moving forward
     * @return true if moving
     */
    private boolean isMoving(boolean next) {
        if (viewer.viewMoveListener != null) {
            // With no move listener set, this always answers false.
            return viewer.viewMoveListener.checkMove(next);
        }
        return false;
    }

    /**
     * Returns the load state of the current view.
     * 
     * @return The state value.
     */
    @Override
    public int getLoadState() {
        return viewerState;
    }

    /**
     * Sets the load state of the current view.
     * 
     * @param state The state value.
     */
    @Override
    public void setLoadState(int state) {
        viewerState = state;
        // Returning to state 0 clears both prepare flags, so no side stays marked for a later
        // load.
        if (viewerState == 0) {
            viewer.pageCacheListener.setLocked(false);
            viewer.pageCacheListener.setAutoHide(false);
        }
    }

    /**
     * Discards the cached page of the given side and returns to the normal state.
     * 
     * @param next true for the next page.
     */
    @Override
    public void onLoaded(boolean next) {
        // With no cache listener set, the state is left unchanged.
        if (viewer.pageCacheListener != null) {
            viewer.pageCacheListener.setVisible(next);
            viewerState = 0;
        }
    }

    /**
     * Called when page reflection completes with a cache bitmap.
     * 
     * @param next true for the next page.
     * @param bitmap cache bitmap if present.
     */
    @Override
    public void onLoadedWithBitmap(boolean next, Bitmap bitmap) {
        try {
            if (next) {
                if (viewer.pagingEffect != null) {
                    // getSecondView is cast to ViewHost without a check; a ClassCastException here
                    // is routed by the catch below to the content listener.
                    viewer.pagingEffect.drawBitmapAt(bitmap, 
                            ((ViewHost) viewer.getSecondView()).getBackColor());
                }
            } else {
                if (viewer.pagingEffect != null) {
                    viewer.pagingEffect.drawBitmapLayer(bitmap,
                            ((ViewHost) viewer.getSecondView()).getBackColor());
                }
            }
            if (viewer.pageCacheListener != null) {
                viewer.pageCacheListener.setVisible(next);
            }
            // After a forward transition, the previous page is prepared only when a backward move
            // is allowed; otherwise the state returns to normal.
            if (next) {
                if (isMoving(false)) {
                    if (viewer.pageCacheListener != null) {
                        viewer.pageCacheListener.setFocusable(false);
                    }
                } else {
                    viewerState = 0;
                }
            } else {
                viewerState = 0;
            }
            
        } catch (Exception e) {
            viewer.contentEventListener.onViewerException(e);
        }

    }

}
