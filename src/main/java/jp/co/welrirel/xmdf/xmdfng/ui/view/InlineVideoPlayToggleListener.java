package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class InlineVideoPlayToggleListener implements View.OnClickListener {

    final InlineVideoView this$0;

    InlineVideoPlayToggleListener(InlineVideoView view) {
        this.this$0 = view;
    }

    @Override
    public void onClick(View view) {
        // Taps at position 0, before playback has begun, are ignored.
        if (this$0.videoView.getCurrentPosition() > 0) {
            if (this$0.videoView.isPlaying()) {
                this$0.videoView.pause();
                this$0.viewUtilHandle.onPause();
                // The auto-play preference follows the user's toggle only after a start has
                // happened, so a later prepare resumes or stays paused to match.
                if (this$0.started) {
                    this$0.autoPlay = false;
                }
            } else {
                this$0.startPlayback();
                if (this$0.started) {
                    this$0.autoPlay = true;
                }
            }
        }
    }

}
