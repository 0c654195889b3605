/*
 * Handles player errors for an inline video. If a start is still pending, it tries once more by
 * binding the player holder to the video view with the prepared listener. If that bind throws, or
 * no start was pending, the video is released and the owner's listener gets error 2.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.media.MediaPlayer;

class InlineVideoErrorListener implements MediaPlayer.OnErrorListener {

    final InlineVideoView owner;

    InlineVideoErrorListener(InlineVideoView view) {
        this.owner = view;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (owner.pendingStart) {
            try {
                owner.mediaPlayerHolder.bind(owner.videoView, owner.preparedListener);
                owner.pendingStart = false;
            } catch (Exception e) {
                e.printStackTrace();
                owner.releaseVideo();
                if (owner.videoListener != null) {
                    owner.videoListener.onError(2, owner);
                }
            }
        } else {
            owner.releaseVideo();
            if (owner.videoListener != null) {
                owner.videoListener.onError(2, owner);
            }
        }
        // Returning true tells MediaPlayer the error was handled, so no completion callback
        // follows it.
        return true;
    }
}
