/*
 * Relays SceneListener events to the owning BrowserTab. Some callbacks act directly on sidePanel,
 * mainPanel or overlay, and the rest post a numbered message with the event's argument as payload
 * through postMessage. The class holds only the tab reference; updateZoomItem is the only callback
 * that writes tab fields.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.app.list.SceneListener;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

class PanelCallbacks implements SceneListener {
    final BrowserTab panel;

    PanelCallbacks(BrowserTab panel) {
        this.panel = panel;
    }

    @Override
    public void resetView() {
    	this.panel.sidePanel.reset();
    	this.panel.sidePanel.refresh();
    }

    /**
     * サイドパネルのフォーカス位置を変更する。
     * @param index 変更後のフォーカス位置
     */
    @Override
    public void setFocusIndex(int index) {
    	this.panel.sidePanel.setFocusIndex(index);
    }

    @Override
    public void showDetail(SelectionState detail) {
    	// Each post pairs a fixed message code with the callback's argument, so the code and
    	// payload type must stay in step with how BrowserTab handles the message.
    	this.panel.postMessage(9, detail);
    }

    @Override
    public void showPageInfo(StateHolder page) {
    	this.panel.postMessage(11, page);
    }

    @Override
    public void showZoomItem(PageInfo zoomItem) {
    	this.panel.postMessage(12, zoomItem);
    }

    @Override
    public void startAnimation() {
    	this.panel.sidePanel.start();
    }

    @Override
    public void scrollToPage(int page) {
    	// The page number is boxed into an Integer because postMessage takes an object payload.
    	this.panel.postMessage(17, Integer.valueOf(page));
    }

    @Override
    public void hideZoomItem(PageInfo zoomItem) {
    	this.panel.postMessage(13, zoomItem);
    }

    @Override
    public void clearSelection() {
    	this.panel.sidePanel.clear();
    }

    @Override
    public void setMode(int mode) {
    	this.panel.sidePanel.setMode(mode);
    }

    @Override
    public void removeZoomItem(PageInfo zoomItem) {
    	this.panel.postMessage(19, zoomItem);
    }

    @Override
    public void showOverlay() {
    	this.panel.sidePanel.setOverlayVisible(true);
    }

    @Override
    public void updateZoomItem(PageInfo zoomItem) {
    	// The tab fields are set before the panels are reset, so later work in this callback and
    	// the posted message 10 see the new zoom item.
    	this.panel.pendingLabel = zoomItem.label;
    	this.panel.currentItem = zoomItem.state;
    	this.panel.currentPage = zoomItem;

        if (this.panel.mainPanel != null) {
        	this.panel.mainPanel.reset();
        }

        // The side panel state and selection are changed only when its mode is not -1, and the
        // selection is cleared with INDEX_NONE.
        if (this.panel.sidePanel.getMode() != -1) {
        	this.panel.sidePanel.setState(2, null);
        	this.panel.sidePanel.setSelectedIndex(DisplayItem.INDEX_NONE);
        }

        this.panel.postMessage(10, zoomItem);
    }

    @Override
    public void hideOverlay() {
    	this.panel.sidePanel.setOverlayVisible(false);
    }

    @Override
    public void bindZoomItem(PageInfo zoomItem) {
    	this.panel.postMessage(20, zoomItem);
    }

    @Override
    public void stopAnimation() {
    	// The current view must be a TabCarousel, as it is cast without a check to turn gestures
    	// back on.
    	this.panel.overlay.setState(2, null);

        ((TabCarousel) this.panel.getCurrentView()).setIgnoreGestures(false);
    }

    @Override
    public void unbindZoomItem(PageInfo zoomItem) {
    	this.panel.postMessage(21, zoomItem);
    }

    @Override
    public void pauseView() {
    	this.panel.postMessage(16, null);
    }

    @Override
    public void resumeView() {
    	this.panel.sidePanel.resume();
    }

    @Override
    public void invalidateView() {
    	this.panel.postMessage(18, null);
    }

    @Override
    public void releaseView() {
    	// The side panel is torn down in a fixed order: release, detach views, stop everything,
    	// then destroy.
    	this.panel.sidePanel.release();
    	this.panel.sidePanel.detachViews();
    	this.panel.sidePanel.stopAll();
    	this.panel.sidePanel.destroy();
    }

    @Override
    public void finishView() {
    	this.panel.sidePanel.finish();
    }

    @Override
    public float[] getVertices() {
        // The tab's array is returned as is, so changes made by the caller show in translateState.
        return this.panel.translateState;
    }

    @Override
    public void refreshView() {
        // The main panel is refreshed only when the tab is not busy; otherwise the call does
        // nothing.
        if (!this.panel.isBusy()) {
        	this.panel.mainPanel.refresh();
        }
    }
}
