/*
 * Listener behind MenuPresenter's own detector that shows the menu on a confirmed single tap.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {

    final MenuPresenter presenter;

    MenuGestureListener(MenuPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean result=false;
        // Shows only when no handled tap locked gestures and no MenuGestureDetector is still
        // registered.
        if (!presenter.gestureLocked && 0==presenter.activeGestures.size()) {
            presenter.applyAutoHide(MenuConstants.MENU_SEARCH);
            result=true;
        }
        return result;
    }
}
