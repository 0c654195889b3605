/*
 * Handles book-movie lifecycle events for the view. Start saves the bookmark icon state; an event
 * or a release removes the movie view, notifies the bookmark listener with false and restores the
 * icon state; finish and exception clear movieInfoText, and exceptions also go to onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class ViewActionCallback implements BookMovieEventListener {

    final XMDFView view;

    ViewActionCallback(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onStarted() {
        view.saveBookmarkIconState();
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onEvent(int reason, View movieView) {
        view.movieInfoText = null;
        view.removeView(view.movieView);
        view.movieView = null;
        if (view.bookMarkManagerListener != null) {
            view.bookMarkManagerListener.onBookMarkChanged(false);
        }
        // Reasons 1 and 2 show alerts 79003 and 79001; any other reason only tears the movie down.
        switch (reason) {
            case 1:
                view.contentEventListener.onShowAlertDialog(79003, null, 1);
                break;
            case 2:
                view.contentEventListener.onShowAlertDialog(79001, null, 1);
                break;
        }
        // Restores the icon state saved in onStarted once the movie view has been removed.
        view.restoreBookmarkIconState();
    }

    @Override
    public void onFinished() {
        view.movieInfoText = null;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onException(Exception exc) {
        view.movieInfoText = null;
        view.onError(exc);
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onStopped() {
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieEventListener
    public void onReleased() {
        // Release repeats the event teardown without clearing movieInfoText or showing an alert.
        view.removeView(view.movieView);
        view.movieView = null;
        if (view.bookMarkManagerListener != null) {
            view.bookMarkManagerListener.onBookMarkChanged(false);
        }
        view.restoreBookmarkIconState();
    }
}
