/*
 * Implements ViewMoveListener by forwarding each callback to one BaseWebView, calling its methods
 * or reading and writing its package fields directly, so page views can move, search and cover the
 * screen without holding the view itself. The neighbour queries start from getCurrentViewEntry and
 * return false when that entry or the relevant prev or next id is null. The search callbacks share
 * the view's searchRound, searchCancelled and textSearchEffectListener state.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.listener.OptionPanel;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewMoveListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

class BaseWebViewCallbacks implements ViewMoveListener {
    final BaseWebView view;

    BaseWebViewCallbacks(final BaseWebView baseWebView) {
        this.view = baseWebView;
    }

    @Override
    public void moveToPrevView() {
        view.moveToPrevView();
    }

    @Override
    public void openPage(
        final int viewMode,
        final BookmarkRecord _mark,
        final int effect) {
        view.openPage(viewMode, _mark, effect);
    }

    @Override
    public void removeContentView(View content) {
        view.contentLayout.removeView(content);
    }

    @Override
    public void addContentView(View child, ViewGroup.LayoutParams params) {
        view.contentLayout.addView(child, params);
    }

    @Override
    public void showNaviPallet() {
        view.sendMessageId(2);
    }

    @Override
    public void resetScreen() {
        view.sendMessageId(3);
    }

    @Override
    public void moveToNextView() {
        view.moveToNextView();
    }

    @Override
    public boolean isExistViewId(int viewId) {
        return view.findViewIdEntry(viewId) != null;
    }

    /**
     * Looks up the type of the entry whose id is the current entry's next id, and gives false when
     * there is no current entry or no next id.
     */
    @Override
    public boolean isNextSingleView() {
        Daotbl_viewid cv = view.getCurrentViewEntry();
        if (cv != null && cv.getCOLV_next_id() != null) {
            return view.isSingleViewType(cv.getCOLV_next_id());
        }
        
        return false;
    }
    
    @Override
    public boolean isPrevSingleView() {
        Daotbl_viewid cv = view.getCurrentViewEntry();
        if (cv != null && cv.getCOLV_prev_id() != null) {
            return view.isSingleViewType(cv.getCOLV_prev_id());
        }
        
        return false;
    }


    @Override
    public boolean hasNextTopView() {
        return view.findNextTopView() != null;
    }
    
    @Override
    public boolean hasPreviousChapterView() {
        return view.findPreviousChapterView() != null;
    }

    @Override
    public boolean hasNextView() {
        final Daotbl_viewid currentViewId = view.getCurrentViewEntry();
        
        return currentViewId != null && currentViewId.getCOLV_next_id() != null;
    }
    
    @Override
    public boolean hasPrevView() {
        final Daotbl_viewid currentViewId = view.getCurrentViewEntry();
        
        return currentViewId != null && currentViewId.getCOLV_prev_id() != null;
    }

    @Override
    public String getCurrentRateText() {
        return view.getCurrentRateText();
    }
    
    @Override
    public OptionPanel getOptionPanel() {
        return view.textSearchEffectListener;
    }
    
    /**
     * Closes the option panel first, then shows the view again, then clears the search flags and
     * resets searchCancelled, so no search state is left behind.
     */
    @Override
    public void endSearch() {
        view.textSearchEffectListener.close();
        view.showViewAgain();
        view.clearSearchFlags();
        view.searchCancelled = false;
    }

    /**
     * Adds move to searchRound, so a negative move counts back. Only a forward move saves the
     * bookmark text and updates the option panel. For example, round 3 with move 1 gives 4 and
     * saves, while move -1 gives 2 with no save.
     */
    @Override
    public void addSearchRound(int move) {
        view.searchRound += move;
        if (move > 0) {
            view.saveBookmarkText();
            view.textSearchEffectListener.setOptionPanelChange();
        }
    }

    /**
     * True only when the neighbour entry exists and has a non-null view number equal to the
     * current one. For example, if the current view is 5 and the next id points to an entry with
     * view 5, the result is true; view 6 or a missing entry gives false.
     */
    @Override
    public boolean isSameViewNeighbor(boolean next) {
    	final Daotbl_viewid cV = view.getCurrentViewEntry();
    	Daotbl_viewid nextViewId = null;

    	if (cV == null) {
    		return false;
    	} else {
    		final Integer nextVIDNum
			= next ? cV.getCOLV_next_id() : cV.getCOLV_prev_id();
    		
    		if (nextVIDNum != null) {
				nextViewId = view.findViewIdEntry(nextVIDNum);
			}
    	}

    	if (nextViewId == null) {
    		return false;
    	} else {
			final Integer nextviewNum = nextViewId.getCOLV_view();
			
			return nextviewNum != null && nextviewNum.equals(cV.getCOLV_view());
    	}
    }

    @Override
    public void advanceSearchRound(boolean next) {
    	view.advanceSearchRound(next);
    }

    @Override
    public boolean isSearchFromStart() {
        return view.searchFromStart;
    }

    /**
     * Notifies the navi move listener only in background mode 4, then stops the paging effect. It
     * hides the cover unless a message with id 2 is still queued on the view handler, and finally
     * releases the resource holder.
     */
    @Override
    public void onPageMoveFinished() {
        if (view.backgroundMode == 4
            && view.naviMoveCompleteListener != null) {
            view.naviMoveCompleteListener.onMoveComplete();
        }

            view.pagingEffect.stop();
        if (!view.handler.hasMessages(2)) {
            view.showCover(FrameLayout.GONE, false);
        }

        view.resourceHolder.release();
    }

	@Override
	public void setCoverBitmap(Bitmap coverBmp) {
		// Drops the old cover bitmap before storing an immutable copy of the new one. A null or
		// recycled bitmap stores nothing new, and a bitmap with no config is copied as ARGB_8888.
		view.recycleCoverBitmap();
		
		if (coverBmp != null && !coverBmp.isRecycled()) {
			view.effectBitmap = coverBmp.copy(coverBmp.getConfig() != null ? coverBmp.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
	}

    @Override
    public boolean isOptionPanelOpen() {
        return view.textSearchEffectListener != null && view.textSearchEffectListener.isOpen();
    }

    @Override
    public void markCanUndo(boolean b) {
        // Once canUndo is true, later calls cannot clear it; a false value can only be raised to
        // true.
        if (!view.canUndo) {
            view.canUndo = b;
        }
    }

    @Override
    public void reopenCurrentView() {
        view.reopenCurrentView();
    }

    @Override
    public void setBlankCoverVisibility(int shown) {
        // When showing, paints the front cover with the back color of the current cached view, or
        // -1 (opaque white) when none is cached, and brings the cover above its siblings. Hiding
        // only changes visibility.
        if (shown == View.VISIBLE) {
            View view = this.view.viewCache.getView(this.view.currentViewId);
            int color = -1;
            if (view != null) {
                color = ((ViewHost) view).getBackColor();
                
            }
            this.view.blankCoverFront.setBackgroundColor(color);

            this.view.blankCoverFront.bringToFront();
        }
        this.view.blankCoverFront.setVisibility(shown);
    }
}
