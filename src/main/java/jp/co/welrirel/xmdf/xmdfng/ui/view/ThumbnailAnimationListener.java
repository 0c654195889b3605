/*
 * Ties an animation's lifecycle to the thumbnail viewer. When it starts and the thumbnail view
 * exists, the effect controller is enabled. When it ends, the viewer's resources are released,
 * whether or not the view still exists.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

class ThumbnailAnimationListener implements Animation.AnimationListener {
    final ThumbnailViewer viewer;

    ThumbnailAnimationListener(ThumbnailViewer thumbnailViewer) {
        this.viewer = thumbnailViewer;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        this.viewer.releaseResources();
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        if (this.viewer.thumbnailView != null) {
            EffectController.enable();
        }
    }
}
