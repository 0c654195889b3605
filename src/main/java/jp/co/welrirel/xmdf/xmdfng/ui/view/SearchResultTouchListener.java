/*
 * Touch handler for the search results. Each event hides the keyboard and stores its pointer count
 * in counter. Events with more than one finger only request focus; single-finger events go to the
 * owner's gestureDetector. Every event is consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SearchResultTouchListener implements View.OnTouchListener {

    final SearchResultView owner;

    SearchResultTouchListener(SearchResultView view) {
        this.owner = view;
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        try {
            owner.hideKeyboard();
            owner.counter = e.getPointerCount();
            if (owner.counter > 1) {
                owner.requestFocus();
            } else {
                owner.gestureDetector.onTouchEvent(e);
            }
        } catch (Exception ex) {
            XmdfUIBase.onXmdfException(ex, owner.exceptionListener);
        } catch (OutOfMemoryError error) {
            XmdfUIBase.onXmdfException(
                    new XmdfException2(76426, error), owner.exceptionListener);
        }
        return true;
    }

}
