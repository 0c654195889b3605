/*
 * Tracks the removal slides started by RemoveDataAnimator: each start adds one to the animator's
 * mRunningCount and each end takes one away. When an end brings the count to zero,
 * finishDeleteAnimation clears mIsDeleteAnimating.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.animation.Animation;

class RemoveAnimationListener implements Animation.AnimationListener {

    final RemoveDataAnimator mAnimator;

    RemoveAnimationListener(RemoveDataAnimator animator) {
        super();

        mAnimator = animator;
    }

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        mAnimator.mRunningCount--;
        // e.g. three rows start and the count goes to 3; only the third end reaches 0.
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
