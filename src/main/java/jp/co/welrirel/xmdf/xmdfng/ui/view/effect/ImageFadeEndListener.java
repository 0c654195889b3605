/*
 * Passes the end of the fade animation to the effect's current listener as onEnd with NONE, and
 * does nothing when no listener is set. The listener is left registered afterwards.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.animation.Animation;

class ImageFadeEndListener implements Animation.AnimationListener {
    final ImageFadeEffect effect;
    ImageFadeEndListener(ImageFadeEffect effect) {
        this.effect = effect;
    }
    public void onAnimationEnd(Animation animation) {
        if (null != effect.getListener()) {
            effect.getListener().onEnd(EffectListener.NONE);
        }
    }
    public void onAnimationRepeat(Animation animation) {
    }
    public void onAnimationStart(Animation animation) {
    }
}
