/*
 * Handles a media playback error for the owning BookMovieView: it hides the progress bar,
 * schedules progress updates and sends event code 2 to the movie listener, passing any exception
 * to the view's reporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class BookMovieErrorListener implements MediaPlayer.OnErrorListener {

    /**
     * BookMovieView.この動画を含むviwer
     */
    final BookMovieView movieView;

    /**
     * ctor
     * @param movieView BookMovieView
     */
    BookMovieErrorListener(BookMovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (movieView.contentEvents != null) {
                movieView.contentEvents.dismissProgressBar();
            }

            movieView.scheduleProgress();

            if (movieView.bookMovieListener != null) {
                movieView.bookMovieListener.onEvent(2, movieView);
            }
        } catch (Exception e) {
            movieView.reportException(e);
        }

        // Returning true tells MediaPlayer that the error was handled, so the completion listener
        // is not called next.
        return true;
    }

}
