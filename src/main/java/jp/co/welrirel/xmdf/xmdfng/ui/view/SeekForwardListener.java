/*
 * Moves the controller's media player 15000 ms ahead of its current position (for example from
 * 60000 to 75000), then refreshes the progress display; any exception goes to the controller's
 * reportException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * Forwards playback 15 seconds when tapped.
 */
class SeekForwardListener implements View.OnClickListener {

    final BookMovieController controller;

    SeekForwardListener(BookMovieController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        try{
            int currentPosition = this.controller.mediaPlayer.getCurrentPosition();
            this.controller.mediaPlayer.seekTo( currentPosition + 15000 );

            this.controller.updateProgress();
        }catch(Exception e){
            this.controller.reportException(e);
        }
    }
}
