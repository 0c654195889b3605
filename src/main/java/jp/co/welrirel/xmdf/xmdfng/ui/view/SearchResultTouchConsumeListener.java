/*
 * Hides the soft keyboard on any touch and uses hideKeyboard's return value as the consumed flag,
 * so the touch reaches the view only when that call returns false. On an error it also returns
 * false.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultTouchConsumeListener implements View.OnTouchListener {
    final SearchResultView owner;

    SearchResultTouchConsumeListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            return this.owner.hideKeyboard();
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
