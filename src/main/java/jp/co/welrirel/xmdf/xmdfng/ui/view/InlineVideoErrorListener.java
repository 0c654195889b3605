package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

/**
 * Handles a player error. If a restart is pending, one re-bind is tried first; otherwise, or if
 * the re-bind throws, the video is released and error type 2 is reported.
 */
class InlineVideoErrorListener implements MediaPlayer.OnErrorListener {

    final InlineVideoView this$0;

    InlineVideoErrorListener(InlineVideoView view) {
        this.this$0 = view;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (this$0.pendingStart) {
            try {
                this$0.mediaPlayerHolder.bind(this$0.videoView, this$0.preparedListener);
                // The pending flag is cleared only when bind succeeds, so a failed bind leaves it
                // set.
                this$0.pendingStart = false;
            } catch (Exception e) {
                e.printStackTrace();
                this$0.releaseVideo();
                if (this$0.videoListener != null) {
                    this$0.videoListener.onError(2, this$0);
                }
            }
        } else {
            this$0.releaseVideo();
            if (this$0.videoListener != null) {
                this$0.videoListener.onError(2, this$0);
            }
        }
        // Returns true to mark the error as handled, so the platform does not also call the
        // completion listener.
        return true;
    }
}
