package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

/**
 * Marks the player ready, keeps the screen on during playback, parks the view with the hidden
 * layout, notifies the listener, then starts playback when auto-play is on.
 */
class InlineVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final InlineVideoView this$0;

    InlineVideoPreparedListener(InlineVideoView view) {
        this.this$0 = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this$0.prepared = true;
        this$0.playbackPending = false;
        mediaPlayer.setScreenOnWhilePlaying(true);
        this$0.videoView.setLayoutParams(InlineVideoView.hiddenLayoutParams);
        if (this$0.videoListener != null) {
            this$0.videoListener.onReady();
        }
        if (this$0.autoPlay) {
            // Runs after onReady, so the listener sees the ready state before playback starts.
            this$0.startPlayback();
        }
    }
}
