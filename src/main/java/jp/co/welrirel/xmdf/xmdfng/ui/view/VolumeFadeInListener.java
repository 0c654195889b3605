/*
 * Animation listener holding a movie controller and a volume palette. When its animation ends, it
 * hides the controller's dim view with the hide animation resource. This mirrors the fade-out
 * listener, which shows the palette instead.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ResourceAnimator;

class VolumeFadeInListener implements Animation.AnimationListener {
    final BookMovieController controller;
    VolumeAdjustmentPalette palette;

    public VolumeFadeInListener(BookMovieController bookMovieController, VolumeAdjustmentPalette palette) {
        this.controller = bookMovieController;
        this.palette = palette;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ResourceAnimator.hide(this.controller.dimView, null, ResourceIdsA.hideAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
