/*
 * Writes the buffering percent into the owner's DownloadState as state 3 once it reaches 100 or
 * more, and as state 2 otherwise; downloadState must be non-null.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.media.MediaPlayer;

class StreamingBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final StreamingMediaSource owner;

    StreamingBufferingListener(StreamingMediaSource owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent >= 100) {
            owner.downloadState.setState(3);
        } else {
            owner.downloadState.setState(2);
        }
    }
}
