package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SearchResultTouchListener implements View.OnTouchListener {

    final SearchResultView this$0;

    SearchResultTouchListener(SearchResultView view) {
        this.this$0 = view;
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        try {
            // The pointer count is stored for the gesture listener; long press uses it to ignore
            // multi-touch.
            this$0.hideKeyboard();
            this$0.counter = e.getPointerCount();
            // With more than one pointer only focus is requested, so gestures see single-touch
            // events only.
            if (this$0.counter > 1) {
                this$0.requestFocus();
            } else {
                this$0.gestureDetector.onTouchEvent(e);
            }
        } catch (Exception ex) {
            XmdfUIBase.onXmdfException(ex, this$0.exceptionListener);
        } catch (OutOfMemoryError error) {
            // Out-of-memory during touch handling is wrapped and reported rather than allowed to
            // propagate.
            XmdfUIBase.onXmdfException(
                    new XmdfException2(76426, error), this$0.exceptionListener);
        }
        // Always consumes the event, even when handling failed.
        return true;
    }

}
