/*
 * Ends the restart-all slide run: when the animation for the row at mWantScrollPotison ends, it
 * clears mStartAllAnimationFlag and mIsRunStartAllAnimation and resets mDistance to 0, so
 * BookListAdapter stops starting slides and DownloadControllerListener accepts taps again. Ends
 * for other rows, and starts and repeats, do nothing.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.animation.Animation;

class ScrollAnimationListener implements Animation.AnimationListener {

    final BookListAdapter mAdapter;

    final int mPosition;

    ScrollAnimationListener(BookListAdapter adapter, int position) {
        super();
        mAdapter = adapter;
        mPosition = position;
    }

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        if (mAdapter.mApp.mWantScrollPotison - mPosition == 0) {
            mAdapter.mApp.mStartAllAnimationFlag = false;
            mAdapter.mApp.mIsRunStartAllAnimation = false;
            mAdapter.mApp.mDistance = 0;
        }
    }

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {}

    @Override   // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {}
}
