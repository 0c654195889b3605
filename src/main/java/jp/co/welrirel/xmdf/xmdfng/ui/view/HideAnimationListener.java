/*
 * When the animation it is attached to finishes, asks the shared BookMovieView to schedule its
 * progress display, and passes any exception to the view's reportException so none escapes the
 * animation callback.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final BookMovieView view;

    HideAnimationListener(BookMovieView view) {
        this.view = view;
    }

    public void onAnimationEnd(Animation animation) {
        try {
            view.scheduleProgress();
        } catch (Exception e) {
            view.reportException(e);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
    public void onAnimationStart(Animation animation) {
    }
}
