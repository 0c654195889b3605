/*
 * Animation listener for the movie controller. When an animation ends, it restarts the
 * controller's auto-hide timer and then reports the position this listener was built with to the
 * controller's listener, if one is set. Any exception goes to the controller's reporter instead of
 * reaching the animation framework.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class BookMovieAnimationListener implements Animation.AnimationListener {
    final BookMovieController controller;
    private int position;

    public BookMovieAnimationListener(BookMovieController bookMovieController, int position) {
        this.controller = bookMovieController;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            this.controller.autoHideTimer.restart();
            if (this.controller.controllerListener != null) {
                this.controller.controllerListener.onPositionChanged(this.position);
            }
        } catch (Exception e1) {
            this.controller.reportException(e1);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }
}
