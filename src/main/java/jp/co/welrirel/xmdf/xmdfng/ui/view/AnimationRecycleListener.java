/*
 * Releases the host view's bounce bitmap both when an animation starts and when it ends. It
 * recycles the bitmap and nulls the field, and the null check means whichever event comes second
 * does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class AnimationRecycleListener implements Animation.AnimationListener {

    final HtmlWebBasicView view;

    AnimationRecycleListener(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view.bounceBitmap != null) {
            view.bounceBitmap.recycle();
            view.bounceBitmap = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (view.bounceBitmap != null) {
            view.bounceBitmap.recycle();
            view.bounceBitmap = null;
        }
    }

}
