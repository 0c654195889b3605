/*
 * Runs when inline playback ends. It marks the owner as needing a fresh start and playback as
 * pending, restarts from position 0 if looping is enabled, and calls viewUtilHandle.onReady
 * whenever the video is then not playing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class InlineVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final InlineVideoView owner;

    InlineVideoCompletionListener(InlineVideoView view) {
        this.owner = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.pendingStart = true;
        owner.playbackPending = true;
        if (owner.loopEnabled) {
            owner.videoView.seekTo(0);
            owner.startPlayback();
        }
        if (!owner.videoView.isPlaying()) {
            owner.viewUtilHandle.onReady();
        }
    }

}
