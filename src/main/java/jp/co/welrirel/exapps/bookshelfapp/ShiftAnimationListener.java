/*
 * Tracks the main shift animations started by ListScrollAnimator.animateItem. Each start and end
 * adjusts the animator's shared pendingAnimations counter, which the correction animations also
 * use, and the end that returns it to zero runs onAnimationsFinished.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

/**
 * アニメーション用リスナー.
 * <p>
 *
 */
class ShiftAnimationListener implements Animation.AnimationListener {

    /** 親クラス. */
    final ListScrollAnimator controller;

    /**
     *
     * コンストラクタ.
     *
     * @param controller ListScrollAnimator
     */
    ShiftAnimationListener(final ListScrollAnimator controller) {
        this.controller = controller;
    }

    /**
     * 実装対象のメソッド.
     * 全アニメーション終了時に終了処理を行う.
     *
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        controller.pendingAnimations--;
        if (controller.pendingAnimations == 0) {
            controller.onAnimationsFinished();
        }
    }

    /**
     * 実装対象のメソッド.
     *
     */
    @Override
    public void onAnimationRepeat(final Animation animation) {
        //-- 何もしない
    }

    /**
     * 実装対象のメソッド.
     *
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        // Android calls this when the animation actually begins on draw, not when startAnimation
        // is called.
        controller.pendingAnimations++;
    }
}
