/*
 * Animation listener that disables every button and hides the animation image when the animation
 * starts. When it ends, it clears the adapter's animating flag, re-enables the buttons and shows
 * the scrollbar.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class ButtonRestoreAnimationListener implements Animation.AnimationListener {
    ButtonRestoreAnimationListener(BookShelfApp activity, BookshelfAdapter listAdapter) {
        this.activity = activity;
        this.listAdapter = listAdapter;
    }

    public void onAnimationEnd(Animation animation) {
        listAdapter.animating = false;
        activity.setAllButtonEnabled(true);
        activity.showScrollbar();
        // Resource id 0 removes the layout's background.
        activity.mCommonButtonExceptLayout.setBackgroundResource(0);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        activity.setAllButtonEnabled(false);
        activity.mAnimImg.setVisibility(4);
    }

    private final BookShelfApp activity;
    private final BookshelfAdapter listAdapter;
}
