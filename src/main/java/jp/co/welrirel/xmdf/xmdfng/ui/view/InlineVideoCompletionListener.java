package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

/**
 * On completion a restart is flagged as pending, so that a later error triggers a re-bind.
 */
class InlineVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final InlineVideoView this$0;

    InlineVideoCompletionListener(InlineVideoView view) {
        this.this$0 = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this$0.pendingStart = true;
        this$0.playbackPending = true;
        if (this$0.loopEnabled) {
            // Looping rewinds to 0 and plays again; the ready notice below is then skipped when
            // playback actually restarted.
            this$0.videoView.seekTo(0);
            this$0.startPlayback();
        }
        if (!this$0.videoView.isPlaying()) {
            this$0.viewUtilHandle.onReady();
        }
    }

}
