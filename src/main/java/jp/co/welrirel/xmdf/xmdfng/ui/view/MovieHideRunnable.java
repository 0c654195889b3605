/*
 * Runnable that hides the movie. It sets the video surface to GONE, fades out the container when
 * one exists using the view's animation listener, and fades out the controller with argument 99.
 * Any exception goes to the view's reporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewFader;

class MovieHideRunnable implements Runnable {
    final BookMovieView movieView;

    MovieHideRunnable(BookMovieView view) {
        this.movieView = view;
    }

    @Override
    public void run() {
        try {
            this.movieView.videoView.setVisibility(View.GONE);
            if (this.movieView.videoContainer != null) {
                ViewFader.fadeOut(this.movieView.videoContainer, this.movieView.animationListener);
            }
            this.movieView.controller.fadeOut(99);
        } catch (Exception e) {
            this.movieView.reportException(e);
        }
    }
}
