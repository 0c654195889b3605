/*
 * Click handler that moves the controller's media player back five seconds and refreshes its
 * progress display; any failure goes to the controller's reportException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class BookMovieRewindListener implements View.OnClickListener {

    final BookMovieController controller;

    BookMovieRewindListener(BookMovieController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {

        try{
                int nPosition = controller.mediaPlayer.getCurrentPosition();
                // Positions are in milliseconds: 12000 becomes 7000.
                nPosition -= 5000;
                controller.mediaPlayer.seekTo(nPosition);
                controller.updateProgress();
        } catch (Exception e) {
            controller.reportException(e);
        }

    }

}
