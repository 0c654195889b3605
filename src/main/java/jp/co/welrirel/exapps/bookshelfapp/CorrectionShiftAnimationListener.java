/*
 * Counts the correction animations that ListScrollAnimator.animateItem starts on rows at or below
 * the target position. Each start raises the animator's shared pendingAnimations counter and each
 * end lowers it, and the end that brings it back to zero runs onAnimationsFinished.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

/**
 * アニメーション用リスナー.
 * <p>
 *
 */
class CorrectionShiftAnimationListener implements Animation.AnimationListener {

    /** 親クラス. */
    final ListScrollAnimator controller;

    /**
     * コンストラクタ.
     *
     * @param controller ListScrollAnimator
     */
    CorrectionShiftAnimationListener(final ListScrollAnimator controller) {
        this.controller = controller;
    }

    /**
     * 実装対象のメソッド.
     *
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        // ShiftAnimationListener updates the same counter, so the finish step waits for the last
        // animation of either kind.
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
        controller.pendingAnimations++;
    }
}
