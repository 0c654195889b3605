/*
 * Runnable run on the sound worker thread that plays one short sound through the media manager,
 * using view.drawTask as its stop flag.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class SoundPlayTask implements Runnable {
    final StreamingMediaSource request;
    final int playMode;
    final MediaCommandHandler handler;

    SoundPlayTask(MediaCommandHandler mediaCommandHandler, StreamingMediaSource sound, int playMode) {
        this.handler = mediaCommandHandler;
        this.request = sound;
        this.playMode = playMode;
    }

    @Override // java.lang.Runnable
    public void run() {
        handler.view.mediaManager.playSound(request, playMode, handler.view.drawTask);
        // Clears soundPath after playSound returns, so startSound accepts the same path again.
        handler.view.soundPath = null;
    }
}
