/*
 * Completion handler for the movie view's player. After syncing the controller, full-screen
 * playback loops: it seeks to the start, re-prepares the source through its proxy when the source
 * has a path, and starts again. Otherwise it notifies the view's completion listener and ends
 * playback if finishOnCompletion is set. Exceptions go to the view's reporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;
import android.text.TextUtils;

class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
    final BookMovieView movieView;

    MovieCompletionListener(BookMovieView view) {
        this.movieView = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            this.movieView.controller.syncState();
            if (this.movieView.fullScreen) {
                this.movieView.videoView.seekTo(0);
                if (!(this.movieView.movieSource == null
                        || TextUtils.isEmpty(this.movieView.movieSource.getPath()))) {
                    this.movieView.stopPlayback();
                    // autoPlay is set before the prepare call, so it is already in place when the
                    // prepared callback runs.
                    this.movieView.autoPlay = true;
                    this.movieView.movieSource.prepareProxyVideoView(this.movieView.videoView, this.movieView.preparedCallback);
                }
                this.movieView.startPlayback();
            } else {
                if (this.movieView.completionListener != null) {
                    this.movieView.completionListener.onCompletion(mp);
                }
                if (this.movieView.finishOnCompletion) {
                    this.movieView.onPlaybackEnd();
                }
            }
        } catch (Exception ex) {
            this.movieView.reportException(ex);
        }
    }
}
