/*
 * Body of a sound thread. It plays the streaming source through the media manager with the given
 * mode and the listener's cancel token as it is at run time. It then clears the listener's playing
 * path so the same sound can start again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class XmdfSoundPlayTask implements Runnable {
    final XmdfMediaControlListener owner;
    final StreamingMediaSource soundRequest;
    final int playMode;

    XmdfSoundPlayTask(XmdfMediaControlListener xmdfMediaControlListener, StreamingMediaSource streamingMediaSource, int playMode) {
        this.owner = xmdfMediaControlListener;
        this.soundRequest = streamingMediaSource;
        this.playMode = playMode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.owner.mediaManager.playSound(this.soundRequest, this.playMode, this.owner.soundCancelToken);
        this.owner.playingSound = null;
    }
}
