/*
 * Handles the start and end of a multi-touch gesture for Scene3DView, which registers it as the
 * input controller's ZoomListener. On begin, it disables app-wide and parent touch, returns any
 * pending item to white and picks the visible item nearest the touch as the focus. It also records
 * that item's offset from the camera and installs an AnimationEndListener on the items. On end, it
 * runs resetFocus when the owner is exiting and settleFocus otherwise. Both do nothing while the
 * owner is hidden or the gesture mode is not 0, and otherwise clear the focus and scroll back to
 * the camera target. All its state lives in the owner's package-private fields.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.util.Range;
import jp.co.welrirel.util.log.LogUtil;

class TouchHandler implements ZoomListener {

    final Scene3DView owner;

    TouchHandler(Scene3DView owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChanged(int state) {

    }

    /**
     * The item's y minus the camera target in pixels, stored as the owner's focusOffset. A missing
     * item throws IllegalArgumentException with the index in the message.
     */
    private float getItemOffset(int index) {
        Point3 tempPoint = new Point3();

        DisplayItem item = this.owner.items.getItem(index);

        if(item != null) {
            tempPoint.y = item.getPosition().y;
        }
        else {
            throw new IllegalArgumentException("This item must be NOT null." + index);
        }

        return tempPoint.y - this.owner.camera.scaleToPixels(this.owner.camera.targetY);
    }

    /**
     * Maps the touch to the z = 0 plane and converts it to pixels, the space getItemPosition works
     * in. It returns the visible item with the smallest straight-line distance. Strict < keeps the
     * earlier item on a tie: for a touch at (10, 0) and items at (0, 0) and (20, 0), both are 10
     * away and the first wins. An empty range returns -1.
     */
    private int findNearestItem(float screenX2, float screenY2) {
        ObjectStack stack = this.owner.pool.getPrimaryPool();

        int focusedIndex = -1;
        Point3 touchPoint = (Point3) stack.pop();
        Point3 itemPoint = (Point3) stack.pop();
        try {
            this.owner.camera.mapToScreen(screenX2, screenY2, 0.0f, touchPoint);
            touchPoint.x = this.owner.camera.scaleToPixels(touchPoint.x);
            touchPoint.y = this.owner.camera.scaleToPixels(touchPoint.y);

            Range displayRange = this.owner.items.getVisibleRange();
            int itemStartIndex = 0;
            int itemEndIndex = 0;
            // Start and end are read under the range's lock so that both come from the same
            // update.
            synchronized (displayRange) {
                itemStartIndex = displayRange.getStart();
                itemEndIndex = displayRange.getEnd();
            }
            double estimate = Double.MAX_VALUE;

            for (int pageIndex = itemStartIndex; pageIndex <= itemEndIndex; pageIndex++) {
                this.owner.layout.getItemPosition(pageIndex, itemPoint);

                final float xx = (touchPoint.x - itemPoint.x) * (touchPoint.x - itemPoint.x);
                final float yy = (touchPoint.y - itemPoint.y) * (touchPoint.y - itemPoint.y);
                final double distance = Math.sqrt(xx + yy);

                if (distance < estimate) {
                    estimate = distance;
                    focusedIndex = pageIndex;
                }
            }
        } finally {
            // Both pooled points go back to the stack even if the search throws.
            stack.push(touchPoint);
            stack.push(itemPoint);
        }

        return focusedIndex;
    }

    private void updateFocusedOffset() {
        if (this.owner.focusedIndex != -1) {
            this.owner.focusOffset = this.getItemOffset(this.owner.focusedIndex);
        }
    }

    /**
     * Unlike settleFocus, it also clears exiting, but it neither tells the scroller about the
     * cleared focus nor updates the scroll bar.
     */
    private void resetFocus() {
        if (!this.owner.hidden && (this.owner.gestureHandler.getGestureMode() == 0)) {
            this.owner.exiting = false;
            this.owner.focusedIndex = -1;
            this.owner.items.setCallback(null);
            this.owner.scrollByAnimated(this.owner.camera.targetY, 1.0f, 500);

            if (this.owner.touchListener != null) {
                this.owner.touchListener.onPause();
                this.owner.touchListener.onEnabledChanged(true);
            }
        }
    }

    /**
     * Clears the focus in both the owner and the scroller, scrolls back to the camera target over
     * 500 and lets the listener re-enable input. It refreshes the scroll bar before and after
     * notifying the listener.
     */
    final void settleFocus() {
        if (!owner.hidden && (owner.gestureHandler.getGestureMode() == 0)) {
            owner.focusedIndex = -1;
            owner.focusController.setFocusIndex(owner.focusedIndex);
            owner.items.setCallback(null);
            owner.scrollByAnimated(owner.camera.targetY, 1.0f, 500);
            owner.updateCamera();

            if (owner.touchListener != null) {
                owner.touchListener.onPause();
                owner.touchListener.onEnabledChanged(true);
            }

            owner.updateCamera();
        }
    }

    @Override
    public void onTouchEnd() {
        if (this.owner.exiting) {
            this.resetFocus();
        } else {
            this.settleFocus();
        }

        LogUtil.trace("3D", "Multi touch end!");
    }

    @Override
    public void onTouchBegin(float startX, float startY) {
        ((DeskApp) this.owner.context).setAllDisable(false);

        this.owner.gestureHandler.releasePress();

        if (this.owner.touchListener != null) {
            this.owner.touchListener.onEnabledChanged(false);
        }

        // Same as Scene3DView.cancelPending: the pending item's overlay is reset and it is
        // animated back to white.
        if (this.owner.pendingItem != null) {
            this.owner.pendingItem.getOverlay().reset();
            this.owner.menu.animateInstant(this.owner.pendingItem, this.owner.pendingItem.getColorState(), ScreenLayout.colorWhite);
        }

        ((BookSprite) this.owner.getParentSprite()).setTouchEnabled(false);

        // A focus is picked only when none is set, so a touch that begins while a focus is still
        // held keeps it.
        if (this.owner.focusedIndex == -1) {
            this.owner.focusedIndex = this.findNearestItem(startX, startY);
            this.owner.focusController.setFocusIndex(this.owner.focusedIndex);
            this.updateFocusedOffset();
        }

        // Installed on every touch begin and removed by resetFocus or settleFocus at touch end.
        this.owner.items.setCallback(new AnimationEndListener(this));

        LogUtil.trace("3D", "Multi touch begin! focus index:" + this.owner.focusedIndex);
    }

}
