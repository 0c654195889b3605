/*
 * Click listener that ends movie playback through the view's onPlaybackEnd.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class MovieEndClickListener implements View.OnClickListener {
    final BookMovieView movieView;

    MovieEndClickListener(BookMovieView view) {
        this.movieView = view;
    }

    @Override
    public void onClick(View view) {
        this.movieView.onPlaybackEnd();
    }
}
