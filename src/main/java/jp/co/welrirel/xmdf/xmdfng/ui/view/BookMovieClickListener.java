/*
 * Turns a click on its view into the movie controller's play/pause toggle, and any exception
 * thrown there goes back to the same controller to be reported.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class BookMovieClickListener implements View.OnClickListener {
    final BookMovieController controller;

    BookMovieClickListener(BookMovieController bookMovieController) {
        this.controller = bookMovieController;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            this.controller.doPlayPause();
        } catch (Exception e) {
            this.controller.reportException(e);
        }
    }
}
