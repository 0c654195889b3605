/*
 * Counts the same way as RemoveAnimationListener, but is attached to the rows below the gap in the
 * split case. Both kinds update one mRunningCount, so the delete flag clears when the combined
 * count falls back to zero.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.animation.Animation;

class RemoveTailAnimationListener implements Animation.AnimationListener {

    final RemoveDataAnimator mAnimator;

    RemoveTailAnimationListener(RemoveDataAnimator animator) {
        super();
        mAnimator = animator;
    }

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        mAnimator.mRunningCount--;
        if (mAnimator.mRunningCount == 0) {
            mAnimator.finishDeleteAnimation();
        }
    }

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {}

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        mAnimator.mRunningCount++;
    }
}
