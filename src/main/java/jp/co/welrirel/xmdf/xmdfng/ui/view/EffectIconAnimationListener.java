/*
 * Hides the effect icon when its animation ends; start and repeat need no action.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The icon is set INVISIBLE rather than GONE, so it keeps its space in the layout and nearby views
 * do not shift when it hides.
 */
class EffectIconAnimationListener implements Animation.AnimationListener {

    /**
     * EffectIconView
     */
    final EffectIconView iconView;

    /**
     * ctor
     *
     * @param iconView EffectIconView
     */
    EffectIconAnimationListener(EffectIconView iconView) {
        this.iconView = iconView;
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    public void onAnimationEnd(Animation animation) {
        // アニメーション終了時に非表示
        iconView.setVisibility(View.INVISIBLE);
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    public void onAnimationRepeat(Animation animation) {
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    public void onAnimationStart(Animation animation) {
    }
}
