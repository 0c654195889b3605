/*
 * Runs once the ad's opening animation ends. It notifies the listener, parks the hide task on a
 * new static handler, sets the web view's display status to 1 and marks the ad available.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.view.animation.Animation;

import jp.co.welrirel.util.log.LogUtil;

class AdStartAnimationListener
    implements Animation.AnimationListener {

    final AdMenu.DecorView decorView;

    AdStartAnimationListener(final AdMenu.DecorView decorView) {
        this.decorView = decorView;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {

        if (this.decorView.adMenu.listener != null) {
            this.decorView.adMenu.listener.onAdStart();
        }
        AdMenu.pendingHandler = new Handler();
        // A delay of Integer.MAX_VALUE ms, about 24.8 days, keeps the task queued; the end
        // listener removes it through pendingHandler.
        AdMenu.pendingHandler.postDelayed(this.decorView.adMenu.hideTask, Integer.MAX_VALUE);

        this.decorView.adMenu.adWebView.setAdDisplayStatus(1);
        this.decorView.adMenu.adAvailable = true;
        LogUtil.trace(AdMenu.TAG, "ad start.");
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
