package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * Saves the bookmark state when a movie starts and restores it when the movie view is torn down.
 */
class ViewActionCallback implements BookMovieEventListener {

    final XMDFView view;

    ViewActionCallback(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onStarted() {
        view.saveBookMarkState();
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onEvent(int reason, View movieView) {
        // Removes the movie view first, then shows an alert for reasons 1 and 2 only, and finally
        // restores the saved bookmark state.
        view.movieMarkText = null;
        view.removeView(view.bookMovieView);
        view.bookMovieView = null;
        if (view.movieOverlay != null) {
            view.movieOverlay.setShowing(false);
        }
        switch (reason) {
            case 1:
                view.contentEventListener.onShowAlertDialog(79003, null, 1);
                break;
            case 2:
                view.contentEventListener.onShowAlertDialog(79001, null, 1);
                break;
        }
        view.restoreBookMarkState();
    }

    @Override
    public void onFinished() {
        view.movieMarkText = null;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onException(Exception exc) {
        view.movieMarkText = null;
        view.reportError(exc);
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onStopped() {
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onReleased() {
        // Release performs the same teardown as onEvent but shows no alert and keeps the mark
        // text.
        view.removeView(view.bookMovieView);
        view.bookMovieView = null;
        if (view.movieOverlay != null) {
            view.movieOverlay.setShowing(false);
        }
        view.restoreBookMarkState();
    }
}
