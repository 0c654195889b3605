/*
 * A touch listener that, on each finger-down, reports the view's current change mode to its
 * change-point listener; other actions are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

class CharSelectTouchListener implements View.OnTouchListener {
    private final XmdfCharSelectChangePointView view;

    CharSelectTouchListener(final XmdfCharSelectChangePointView view) {
        this.view = view;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (this.view.changePointListener != null) {
                        this.view.changePointListener.onStatus(this.view.changeMode);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (final Exception e) {
            // An exception raised while reporting goes to the same listener's onException instead
            // of propagating out of onTouch.
            if (this.view.changePointListener != null) {
                this.view.changePointListener.onException(e);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still receives it.
        return false;
    }
}
