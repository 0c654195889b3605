/*
 * Animation listener that shows the activity's scrollbar only when the animation ends. Start and
 * repeat are ignored, so a repeating animation does not show the scrollbar until it ends.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class ScrollbarAnimationListener implements Animation.AnimationListener {
    ScrollbarAnimationListener(BookShelfApp activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.showScrollbar();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
      }

    private final BookShelfApp activity;
}
