/*
 * Runnable run on the background-music worker thread that plays one streaming source through the
 * view's media manager in the requested play mode.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class BgmPlayTask implements Runnable {
    final StreamingMediaSource request;
    final int playMode;
    final MediaCommandHandler handler;

    BgmPlayTask(MediaCommandHandler mediaCommandHandler, StreamingMediaSource bgm, int playMode) {
        this.handler = mediaCommandHandler;
        this.request = bgm;
        this.playMode = playMode;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reads view.loadTask when run, the flag startBgm created just before starting this thread
        // and that joinThread sets to stop it.
        handler.view.mediaManager.playSound(request, playMode, handler.view.loadTask);
    }
}
