/*
 * Passes double-tap callbacks straight to the listener stored on its MenuGestureDetector, but
 * forwards a confirmed single tap only while no menu is open and the host is not blocking.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapForwarder implements GestureDetector.OnDoubleTapListener {

    final MenuGestureDetector detector;

    DoubleTapForwarder(MenuGestureDetector owner) {
        this.detector = owner;
    }
    public boolean onDoubleTap(MotionEvent e) {
       return detector.doubleTapListener.onDoubleTap(e);
    }


    public boolean onDoubleTapEvent(MotionEvent e) {
        return detector.doubleTapListener.onDoubleTapEvent(e);
    }


    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean result=false;
        if (!MenuManager.getInstance().isMenuOpen()
                && !MenuManager.getInstance().isBlockedByHost()) {
            result=detector.doubleTapListener
                    .onSingleTapConfirmed(e);
        }
        // Always unregisters the detector; a true result locks gestures in the presenter, so a tap
        // handled here does not also auto-show the menu.
        MenuManager.getInstance().unregisterGestureDetector(detector,result);
        return result;
    }
}
