/*
 * Counts the bounce animations that RemoveDataAnimator.animateRemoval starts for rows at or after
 * the removed position. Each start raises the animator's shared pendingAnimations counter and each
 * end lowers it. When the counter drops to zero, onAnimationsDone clears the app's
 * delete-animating flag. The counter is shared with MoveAnimationListener, so the flag stays on
 * until the slides and the bounces have all ended.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.animation.Animation;

/**
 * 最終アイテムBounce移動アニメーションのリスナクラス.
 * 
 * 
 */
class BounceAnimationListener implements Animation.AnimationListener {
    /**
     * リスナの親クラス.
     */
    private final RemoveDataAnimator animator;

    /**
     * 最終アイテムBounce移動アニメーションのリスナクラスのコンストラクタ.
     * @param animator 削除アニメーション処理
     */
    BounceAnimationListener(final RemoveDataAnimator animator) {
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

    /**
     * Repeats need no handling, because animateRemoval sets no repeat count on the animations it
     * builds.
     */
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
