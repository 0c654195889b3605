/*
 * Counts the slide animations that RemoveDataAnimator.animateRemoval starts. Each start increments
 * the animator's pendingAnimations and each end decrements it. When the count reaches zero,
 * onAnimationsDone clears the delete-animating flag. The counter is shared with
 * BounceAnimationListener, so the slides and the bounces must all finish before the flag goes off.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.animation.Animation;

/**
 * 移動アニメーションのリスナクラス.
 * 
 * 
 */
class MoveAnimationListener implements Animation.AnimationListener {

    /** リスナの親クラス. */
    private final RemoveDataAnimator animator;

    /**
     * 移動アニメーションのリスナクラスのコンストラクタ.
     * @param animator 削除アニメーション処理
     */
    MoveAnimationListener(final RemoveDataAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(final Animation anim) {
        // 実行中のアニメーション数をカウントダウン.
        this.animator.pendingAnimations--;
        // 実行中のアニメーション数が0になった場合
        if (this.animator.pendingAnimations == 0) {
            // 最後のアニメーションが終了
            this.animator.onAnimationsDone();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation anim) {
        return;
    }

    @Override
    public void onAnimationStart(final Animation anim) {
        // アニメーション数をカウントアップ.
        this.animator.pendingAnimations++;
    }
}
