/*
 * When preparation finishes, this marks the owner prepared, clears playbackPending and keeps the
 * screen on during playback. It then applies the owner's static hiddenLayoutParams, notifies the
 * video listener, and starts playback only if autoPlay is set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class InlineVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final InlineVideoView owner;

    InlineVideoPreparedListener(InlineVideoView view) {
        this.owner = view;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        owner.prepared = true;
        owner.playbackPending = false;
        mediaPlayer.setScreenOnWhilePlaying(true);
        owner.videoView.setLayoutParams(InlineVideoView.hiddenLayoutParams);
        if (owner.videoListener != null) {
            owner.videoListener.onReady();
        }
        if (owner.autoPlay) {
            owner.startPlayback();
        }
    }
}
