/*
 * Tears down the ad overlay once its closing animation finishes. It removes the decor view from
 * the window, notifies the ad event listener, cancels the parked hide task and marks the ad
 * unavailable. It undoes what the start listener set up, including the static pendingHandler that
 * the two listeners share.
 */
package jp.co.welrirel.exapps.deskapp;

import android.app.Activity;
import android.view.animation.Animation;

import jp.co.welrirel.util.log.LogUtil;

class AdEndAnimationListener
    implements Animation.AnimationListener {

    final AdMenu.DecorView decorView;

    AdEndAnimationListener(final AdMenu.DecorView decorView) {
        this.decorView = decorView;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {

        // The decor view's context must be an Activity; any other context fails this cast.
        final Activity activity = (Activity) this.decorView.getContext();
        activity.getWindowManager().removeView(this.decorView.adMenu.decorView);
        this.decorView.adMenu.decorView.removeAllViews();
        this.decorView.adMenu.decorView = null;

        if (this.decorView.adMenu.listener != null) {
            this.decorView.adMenu.listener.onAdEnd();
        }
        if (AdMenu.pendingHandler != null) {
            AdMenu.pendingHandler.removeCallbacks(this.decorView.adMenu.hideTask);
            AdMenu.pendingHandler = null;
        }
        this.decorView.adMenu.adAvailable = false;
        LogUtil.trace(AdMenu.TAG, "ad end.");
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
