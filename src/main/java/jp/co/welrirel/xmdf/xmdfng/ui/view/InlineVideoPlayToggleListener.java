/*
 * Click handler that pauses or resumes an inline video, but does nothing until playback has passed
 * position 0.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class InlineVideoPlayToggleListener implements View.OnClickListener {

    final InlineVideoView owner;

    InlineVideoPlayToggleListener(InlineVideoView view) {
        this.owner = view;
    }

    @Override
    public void onClick(View view) {
        if (owner.videoView.getCurrentPosition() > 0) {
            if (owner.videoView.isPlaying()) {
                owner.videoView.pause();
                owner.viewUtilHandle.onPause();
                // Once the owner has started, a manual pause or resume also sets autoPlay, which
                // InlineVideoPreparedListener reads to decide whether to play after preparation.
                if (owner.started) {
                    owner.autoPlay = false;
                }
            } else {
                owner.startPlayback();
                if (owner.started) {
                    owner.autoPlay = true;
                }
            }
        }
    }

}
