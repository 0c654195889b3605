/*
 * Adapts the ExceptionHandler interface to the view, forwarding each handled exception to its
 * reportException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;

class MovieErrorListener implements ExceptionHandler {
    final BookMovieView view;
    MovieErrorListener(BookMovieView view) {
        this.view = view;
    }
    public void handle(Exception e) {
        view.reportException(e);
    }
}
