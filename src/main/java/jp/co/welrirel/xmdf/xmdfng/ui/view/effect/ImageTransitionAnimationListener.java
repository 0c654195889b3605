/*
 * When the fade-in ends, notifies the effect's start listener once and clears it, then posts the
 * end runnable that removes the overlay unless the effect is immediate. After release has nulled
 * the handler, the callback does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.animation.Animation;

class ImageTransitionAnimationListener implements Animation.AnimationListener {
    final ImageTransitionEffect effect;
    ImageTransitionAnimationListener(ImageTransitionEffect effect) {
        this.effect = effect;
    }
    public void onAnimationEnd(Animation animation) {
        if (effect.handler != null) {
            if (effect.getListener() != null) {
                effect.getListener().onEnd(EffectListener.NONE);
                effect.setListener(null);
            }
            if (!effect.immediate) {
                effect.postEnd();
            }
        }
    }
    public void onAnimationRepeat(Animation animation) {
    }
    public void onAnimationStart(Animation animation) {
    }
}
