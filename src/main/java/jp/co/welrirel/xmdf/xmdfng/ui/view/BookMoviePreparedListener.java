/*
 * Marks the movie view ready once MediaPlayer has prepared the source, keeps the screen on during
 * playback and refreshes the view's visibility.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class BookMoviePreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * BookMovieView.この動画を含むviwer
     */
    final BookMovieView movieView;

    /**
     * ctor
     * @param movieView BookMovieView
     */
    BookMoviePreparedListener(BookMovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {

            movieView.ready = true;
            movieView.loading = false;

            mp.setScreenOnWhilePlaying(true);
            // Runs after ready and loading are set, so the visibility update sees the prepared
            // state.
            movieView.updateVisibility();
        } catch (Exception e) {
            movieView.reportException(e);
        }
    }
}
