/*
 * Animation listener that shows the volume palette it was given, using the show animation
 * resource, once its animation ends. The matching fade-in listener hides the controller's dim view
 * instead.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ResourceAnimator;

class VolumeFadeOutListener implements Animation.AnimationListener {
    final BookMovieController controller;
    VolumeAdjustmentPalette palette;

    public VolumeFadeOutListener(BookMovieController bookMovieController, VolumeAdjustmentPalette palette) {
        this.controller = bookMovieController;
        this.palette = palette;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ResourceAnimator.show(this.palette, null, ResourceIdsA.showAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
