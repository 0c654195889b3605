package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * Seeks back 5000 ms from the current position, then refreshes the progress display.
 */
class BookMovieRewindListener implements View.OnClickListener {

    final BookMovieController this$0;

    BookMovieRewindListener(BookMovieController controller) {
        this.this$0 = controller;
    }

    @Override
    public void onClick(View v) {

        try{
                int nPosition = this$0.mediaPlayer.getCurrentPosition();
                // This can go below 0 near the start; the value is passed to seekTo unchanged.
                nPosition -= 5000;
                this$0.mediaPlayer.seekTo(nPosition);
                this$0.updateProgress();
        } catch (Exception e) {
            // Any player failure, including one from an invalid state, is reported instead of
            // being thrown.
            this$0.reportException(e);
        }

    }

}
