/*
 * When the player is prepared and already reports a nonzero width and height, stores them on the
 * view and calls its preparedCallback. Otherwise it registers the size-change listener, which does
 * both once real dimensions arrive.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final BookMovieView view;
    PreparedListener(BookMovieView view) {
        this.view = view;
    }
    public void onPrepared(MediaPlayer mp) {
        try {
            if (mp.getVideoWidth() == 0 || mp.getVideoHeight() == 0) {
                mp.setOnVideoSizeChangedListener(view.videoSizeListener);
            } else {
                view.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                view.preparedCallback.onPrepared(mp);
            }
        } catch (Exception e) {
            view.reportException(e);
        }
    }
}
