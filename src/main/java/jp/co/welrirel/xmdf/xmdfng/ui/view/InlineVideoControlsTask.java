package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * Either suspends playback or cancels a pending resume and shows the video, depending on the
 * paused flag. Does nothing when no media player is held.
 */
class InlineVideoControlsTask implements Runnable {

    final InlineVideoView this$0;

    InlineVideoControlsTask(InlineVideoView view) {
        this.this$0 = view;
    }

    public void run() {
        if (this$0.mediaPlayerHolder != null) {
            if (this$0.paused) {
                this$0.suspendPlayback();
            } else {
                // The resume callback is removed before the video is shown, so a queued resume
                // cannot run again afterwards.
                this$0.uiHandler.removeCallbacks(this$0.resumeTask);
                this$0.videoView.setVisibility(View.VISIBLE);
            }
        }
    }

}
