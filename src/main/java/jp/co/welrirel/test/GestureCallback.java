/*
 * Adapts the owning image view to the PageViewer contract that its TouchController uses, so
 * gesture code can read page geometry, fetch rendered bitmaps and turn pages without knowing the
 * view. The page cursor is owner.currentPage, which is shared with the view. Each successful move
 * keeps it within 0 to getMaxPage() - 1, redraws the surface and refreshes the bookmark key. The
 * rectangles are rebuilt from the owner's width and height on every call, so they follow resizes.
 */
package jp.co.welrirel.test;

import android.graphics.Bitmap;
import android.graphics.Rect;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;

class GestureCallback implements PageViewer {

    final NewImageView owner;

    GestureCallback(NewImageView owner) {
        this.owner = owner;
    }

    @Override
    public int getBinding() {
        return owner.getBinding();
    }

    @Override
    public Bitmap getAdjacentBitmap(boolean isNext) {
        // Callers should first check canMove. renderPage indexes the four-entry image name array
        // directly, so page -1 or page getMaxPage() would be out of range.
        return isNext ? owner.renderPage(owner.currentPage + 1) : owner.renderPage(owner.currentPage - 1);
    }

    @Override
    public void movePage(boolean isForward, boolean scrollReset) {
        if (isForward) {
            // With four pages, a forward move from index 2 goes to 3. From index 3 the check 4 < 4
            // fails, and the call returns without redrawing.
            if (owner.currentPage + 1 < owner.getMaxPage()) {
                owner.currentPage += 1;
                owner.drawPage();
                owner.showBookMarkIcon();
            }
        } else if (owner.currentPage > 0) {
            owner.currentPage -= 1;
            owner.drawPage();
            owner.showBookMarkIcon();
        }
    }

    @Override
    public boolean supportsEffect(int flags) {
        return true;
    }

    @Override
    public boolean isVertical() {
        return false;
    }

    @Override
    public boolean canMove(boolean isForward) {
        // Uses the same bounds as movePage, so a true result means movePage will actually change
        // the page.
        return isForward ? owner.currentPage + 1 < owner.getMaxPage() : owner.currentPage > 0;
    }

    @Override
    public boolean isFlipping() {
        return false;
    }

    @Override
    public boolean canScroll(boolean isContinuous) {
        return true;
    }

    @Override
    public Rect getFullRect() {
        return new Rect(0, 0, owner.getWidth(), owner.getHeight());
    }

    @Override
    public boolean handleEdge(boolean isForward) {
        if (isForward) {
            // A next state of 0 happens only on the last page when the view record has no next id.
            // In that case the content-end handler is shown, and the forward case still returns
            // true.
            if (owner.getNextState() == 0 && owner.contentEventListener != null) {
                owner.contentEventListener.showContentEnd(owner.naviMoveCompleteListener);
            }
        } else if (owner.getPrevState() == 0) {
            DialogUtils.showToastResId(owner.context, ResourceIds.noPrevPageMessage);
            return false;
        }
        return true;
    }

    @Override
    public Rect getLeftRect() {
        // Integer halving sends an odd pixel to the right half. For example, width 1081 gives a
        // left half of 0..540 and a right half of 540..1081.
        return new Rect(0, 0, owner.getWidth() / 2, owner.getHeight());
    }

    @Override
    public void resetBookmarkState(boolean isForward) {
        owner.resetBookmark();
    }

    @Override
    public Rect getRightRect() {
        return new Rect(owner.getWidth() / 2, 0, owner.getWidth(), owner.getHeight());
    }

    @Override
    public float getPageWidth() {
        return owner.getWidth();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return owner.renderPage(owner.currentPage);
    }

    @Override
    public void onViewReset() {
        owner.showBookMarkIcon();
    }

    @Override
    public int getDirection() {
        return -1;
    }

    @Override
    public void commitPage() {
        // Pushes a fresh render of the committed page to the mover when one is attached, then
        // hides the bookmark icon.
        if (owner.viewMover != null) {
            owner.viewMover.showBitmap(owner.renderPage(owner.currentPage));
        }
        owner.resetBookmark();
    }

    @Override
    public boolean isPageTurnEnabled() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }
}
