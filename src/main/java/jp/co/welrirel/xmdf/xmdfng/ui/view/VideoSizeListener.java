/*
 * Completes the preparation that the prepare listener deferred: once the player reports a size,
 * stores it on the view and then calls preparedCallback.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final BookMovieView view;
    VideoSizeListener(BookMovieView view) {
        this.view = view;
    }
    public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        try {
            view.setVideoSize(w, h);
            view.preparedCallback.onPrepared(mp);
        } catch (Exception e) {
            view.reportException(e);
        }
    }

}
