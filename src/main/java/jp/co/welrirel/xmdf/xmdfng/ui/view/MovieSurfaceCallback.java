/*
 * Surface callback that stores the surface's latest width in seekPosition and its height in
 * pendingState. Both are zeroed when the surface is created or destroyed. Exceptions from a size
 * change go to the view's reporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.SurfaceHolder;

class MovieSurfaceCallback implements SurfaceHolder.Callback {
    final BookMovieView movieView;

    MovieSurfaceCallback(BookMovieView view) {
        this.movieView = view;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // After any size change both fields describe the most recent surface.
            if (this.movieView.pendingState != height
                    || this.movieView.seekPosition != width) {
                this.movieView.seekPosition = width;
                this.movieView.pendingState = height;
            }
        } catch (Exception e) {
            this.movieView.reportException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.movieView.seekPosition = 0;
        this.movieView.pendingState = 0;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.movieView.seekPosition = 0;
        this.movieView.pendingState = 0;
    }
}
