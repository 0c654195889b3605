/*
 * Ends a palet's closing transition: when the animation it listens to finishes, it clears the
 * palet's inTransition flag and then calls finishClose(true).
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.animation.Animation;

class BasePaletAnimationListener implements Animation.AnimationListener {

    final BasePalet palet;

    BasePaletAnimationListener(BasePalet palet) {
        this.palet = palet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        palet.inTransition = false;
        palet.finishClose(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
