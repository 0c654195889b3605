/*
 * Watches touches on the result list to keep focus from staying on places that should not hold it.
 * On down it records whether the press landed outside every row or on a head item, and on up it
 * moves focus back to the owner in those cases. The touching flag it sets is what the key-focus
 * listener reads to swallow keys during a gesture.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.GaijiListData;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultTouchFocusListener implements View.OnTouchListener {
    final SearchResultView owner;

    SearchResultTouchFocusListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            this.owner.hideKeyboard();
            // Action 0 is ACTION_DOWN; below, 1 is ACTION_UP and 3 is ACTION_CANCEL.
            if (motionEvent.getAction() == 0) {
                this.owner.touching = true;
                int pointToPosition = this.owner.resultList.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                // pointToPosition gives -1 when no row is under the finger. That down is consumed
                // only if the list does not have focus.
                if (pointToPosition == -1) {
                    this.owner.touchedOutside = true;
                    if (!this.owner.resultList.hasFocus()) {
                        return true;
                    }
                    return false;
                }
                GaijiListData gaijiListData = (GaijiListData) this.owner.resultList.getAdapter().getItem(pointToPosition);
                if (gaijiListData != null && gaijiListData.isHeadItem()) {
                    this.owner.touchedHeadItem = true;
                    return true;
                }
                return false;
            } else if (motionEvent.getAction() == 1) {
                this.owner.touching = false;
                // Both flags are cleared on every up, so a stale outside or head-item mark cannot
                // carry into the next gesture.
                if ((!this.owner.resultList.hasFocus() && this.owner.touchedOutside) || this.owner.touchedHeadItem) {
                    this.owner.requestFocus();
                    this.owner.touchedOutside = false;
                    this.owner.touchedHeadItem = false;
                    return true;
                }
                this.owner.touchedOutside = false;
                this.owner.touchedHeadItem = false;
                return false;
            } else if (motionEvent.getAction() != 3) {
                return false;
            } else {
                this.owner.touchedOutside = false;
                this.owner.touchedHeadItem = false;
                return false;
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
