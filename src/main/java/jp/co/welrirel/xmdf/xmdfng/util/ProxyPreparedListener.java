/*
 * On prepare, runs the caller's listener if there is one and routes buffering updates to the
 * LocalProxyVideoView. It then passes the player's duration in milliseconds to the owner's local
 * proxy, unless release has already nulled it.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.media.MediaPlayer;

import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;

class ProxyPreparedListener implements MediaPlayer.OnPreparedListener {
    final StreamingMediaSource owner;
    final MediaPlayer.OnPreparedListener listener;
    final LocalProxyVideoView view;

    ProxyPreparedListener(StreamingMediaSource owner, MediaPlayer.OnPreparedListener listener, LocalProxyVideoView view) {
        this.owner = owner;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared(mp);
        }
        mp.setOnBufferingUpdateListener(view);
        if (owner.localProxy != null) {
            owner.localProxy.setDuration(mp.getDuration());
        }
    }
}
