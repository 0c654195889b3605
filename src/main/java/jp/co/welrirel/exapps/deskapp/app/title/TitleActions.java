/*
 * Implements the title grid callbacks by forwarding each to the owning tab. Most actions become
 * owner.dispatch calls with a numeric code and the page, selection or holder as payload; the rest
 * call the main panel directly. startDrag and stopDrag toggle the owner's dragging flag, disabling
 * rendering and cancelling the flip respectively. onSelect stores the chosen page on the owner,
 * finishes the content item, resets the panel to its initial view and then dispatches code 10.
 * onEmpty does nothing.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.app.book.page.TitleCallbacks;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;

class TitleActions implements TitleCallbacks {
    final BrowserTab owner;

    TitleActions(BrowserTab tab) {
        owner = tab;
    }

    @Override
    public void refresh() {
        owner.mainPanel.invalidateView();
    }

    @Override
    public void reset() {
        // Resetting puts the overlay into state 2 and lets the carousel handle gestures again.
        owner.overlay.setState(2, null);
        ((TabCarousel) owner.getCarousel()).setIgnoreGestures(false);
    }

    @Override
    public void setPage(int page) {
        owner.mainPanel.recoverToExpanded(page);
    }

    @Override
    public void onItemPick(SelectionState item) {
        owner.dispatch(9, item);
        // The pick is dispatched first, then the panel is recovered with -1 instead of a page
        // index.
        owner.mainPanel.recoverToExpanded(-1);
    }

    @Override
    public void startDrag() {
        // Rendering stays disabled while a page is dragged.
        owner.dragging = true;
        owner.mainPanel.setRenderDisabled();
    }

    @Override
    public void onMove(PageInfo page) {
        owner.dispatch(13, page);
    }

    @Override
    public void stopDrag() {
        owner.dragging = false;

        owner.mainPanel.cancelFlip();

    }

    @Override
    public void onSelect(PageInfo page) {
        // The owner's label, state and page are stored before the dispatch of code 10 at the end
        // of this method.
        owner.currentLabel = page.label;
        owner.currentItem = page.state;
        owner.currentPage = page;

        // The ContentItem may be null here, unlike in onBack, which calls it without a check.
        if (owner.contentItem != null) {
            owner.contentItem.onFinish();
        }

        owner.mainPanel.setAttribute(9, null);
        owner.mainPanel.notifyPageChanged(-1);
        owner.mainPanel.setInitialView(true);

        owner.dispatch(10, page);
    }

    @Override
    public void setBusy(boolean busy) {
        owner.mainPanel.setPanning(busy);
    }

    @Override
    public void onCancel() {
        owner.dispatch(16, null);
    }

    @Override
    public void onNotice(StateHolder holder) {
        owner.dispatch(11, holder);
    }

    @Override
    public void onDelete(PageInfo list) {
        owner.dispatch(19, list);
    }

    @Override
    public void onRename(PageInfo list) {
        owner.dispatch(20, list);
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onShare(PageInfo list) {
        owner.dispatch(21, list);
    }

    @Override
    public void onBack() {
        // The load is cancelled (reload stops the loader) only when the tab is not locked, and
        // it assumes the ContentItem is non-null.
        if (!owner.isLocked()) {
            owner.contentItem.reload();
        }
    }

    @Override
    public void onOpen(PageInfo item) {
        owner.dispatch(12, item);
    }
}
