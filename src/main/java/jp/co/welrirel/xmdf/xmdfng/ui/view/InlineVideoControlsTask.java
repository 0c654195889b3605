/*
 * Runnable that acts only when the owner has a mediaPlayerHolder. If the owner is paused it
 * suspends playback; otherwise it cancels the queued resumeTask and makes the video view visible.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class InlineVideoControlsTask implements Runnable {

    final InlineVideoView owner;

    InlineVideoControlsTask(InlineVideoView view) {
        this.owner = view;
    }

    public void run() {
        if (owner.mediaPlayerHolder != null) {
            if (owner.paused) {
                owner.suspendPlayback();
            } else {
                owner.uiHandler.removeCallbacks(owner.resumeTask);
                owner.videoView.setVisibility(View.VISIBLE);
            }
        }
    }

}
