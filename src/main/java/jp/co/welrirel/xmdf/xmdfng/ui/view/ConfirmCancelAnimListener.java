/*
 * An animation listener made by ConfirmCancelClickListener. When the palette animation ends, it
 * tells the view's move listener that the cancel was confirmed; start and repeat events are
 * ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class ConfirmCancelAnimListener implements Animation.AnimationListener {
    private final ConfirmCancelClickListener parent;

    ConfirmCancelAnimListener(final ConfirmCancelClickListener parent) {
        this.parent = parent;
    }

    public void onAnimationEnd(final Animation animation) {
        if (this.parent.view.viewMoveListener != null) {
            this.parent.view.viewMoveListener.onCancelConfirmed();
        }
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
    }
}
