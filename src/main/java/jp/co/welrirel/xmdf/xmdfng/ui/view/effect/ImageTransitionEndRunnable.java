package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;

/**
 * Removes the overlay and notifies endListener once. It always frees the bitmap, even after
 * release() has nulled the container.
 */
class ImageTransitionEndRunnable implements Runnable {
    final ImageTransitionEffect effect;
    ImageTransitionEndRunnable(ImageTransitionEffect effect) {
        this.effect = effect;
    }
    public void run() {
        if ((effect.container != null) && (effect.imageView != null)) {
            effect.container.removeView(effect.imageView);
            effect.imageView.setVisibility(View.GONE);
            effect.showing = false;
            if (effect.endListener != null) {
                effect.endListener.onEnd(EffectListener.NONE);
                effect.endListener = null;
            }
        }
        effect.clearBitmap();
    }
}
