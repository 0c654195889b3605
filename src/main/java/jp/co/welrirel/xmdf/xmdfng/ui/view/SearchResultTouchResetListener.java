package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultTouchResetListener implements View.OnTouchListener {
    final SearchResultView owner;

    SearchResultTouchResetListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch ends keyboard-navigation mode and clears focus suppression before setEditsFocusable
        // runs. Returning false lets the touch continue to the view.
        try {
            this.owner.keyNavigation = false;
            this.owner.suppressFocus = false;
            this.owner.setEditsFocusable(true);
            return false;
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
            return false;
        }
    }
}
