/*
 * Hides the soft keyboard whenever its view is touched, then returns false so the touch still
 * reaches the view's normal handling. Errors go to the owner's exception listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultFooterTouchListener implements View.OnTouchListener {
    final SearchResultView owner;

    SearchResultFooterTouchListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            this.owner.hideKeyboard();
            return false;
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
