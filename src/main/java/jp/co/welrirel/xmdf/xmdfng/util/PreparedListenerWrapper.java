/*
 * On prepare, runs the caller's listener if there is one, then attaches the owner's
 * bufferingListener so buffering progress updates its DownloadState.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.media.MediaPlayer;

class PreparedListenerWrapper implements MediaPlayer.OnPreparedListener {
    final StreamingMediaSource owner;
    final MediaPlayer.OnPreparedListener listener;

    PreparedListenerWrapper(StreamingMediaSource owner, MediaPlayer.OnPreparedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared(mp);
        }
        mp.setOnBufferingUpdateListener(owner.bufferingListener);
    }
}
