/*
 * Treats cancelling the dialog it is attached to as the end of playback by calling the view's
 * onPlaybackEnd.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class MovieCancelListener implements DialogInterface.OnCancelListener {
    final BookMovieView view;
    MovieCancelListener(BookMovieView view) {
        this.view = view;
    }
    public void onCancel(DialogInterface dialog) {
        view.onPlaybackEnd();
    }
}
