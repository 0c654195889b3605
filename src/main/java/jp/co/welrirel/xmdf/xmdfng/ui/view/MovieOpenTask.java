/*
 * Opens a pending movie through ActionHandlerBase's hooks: canStart builds a streaming source for
 * view.pendingMovie, execute reports whether that source is not a local proxy, canStop prepares
 * it, and reset posts it to the view's handler as message 7. Each path that gives up releases
 * view.movieLock and clears it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Message;
import android.text.TextUtils;

import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class MovieOpenTask extends ActionHandlerBase {

    private StreamingMediaSource task;

    final XMDFView view;

    MovieOpenTask(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public boolean canStart() {
        // An empty path ends the attempt at once and frees the movie lock; book-movie orientation
        // is left untouched in this case.
        if (TextUtils.isEmpty(view.pendingMovie.getPath())) {
            ObjectRegistry.releaseHandle(view.movieLock);
            view.movieLock = null;
            return false;
        }
        if (view.contentEventListener != null) {
            view.contentEventListener.setBookMovieOrientation(true);
        }
        // Built with the content listener and no stop flag, and kept in task, which execute,
        // canStop and reset read.
        task = new StreamingMediaSource(view.pendingMovie.getPath(), view.bvaSession, view.contentEventListener, null, true);
        return true;
    }

    @Override
    public boolean execute() {
        return !task.isLocalProxy();
    }

    @Override
    public boolean canStop() {
        try {
            if (!TextUtils.isEmpty(view.pendingMovie.getPath())) {
                // A prepared movie keeps the progress handle; reset() releases it
                if (task.prepare(view.getContext())) {
                    return true;
                }
                // A failed prepare drops the pending movie; movieInfoText is cleared only when the
                // progress bar reports both closed and cancel.
                view.pendingMovie = null;
                if (view.contentEventListener.isProgressBarClosed() && view.contentEventListener.isProgressBarCancel()) {
                    view.movieInfoText = null;
                }
            }
        } catch (Exception e) {
            // Any exception in the prepare path clears the movie orientation and shows alert 73008
            // before the shared cleanup below.
            view.clearMovieOrientation();
            view.contentEventListener.onShowAlertDialog(73008, null, 1);
        }
        if (view.contentEventListener != null) {
            view.contentEventListener.setBookMovieOrientation(false);
        }
        ObjectRegistry.releaseHandle(view.movieLock);
        view.movieLock = null;
        return false;
    }

    @Override
    public void reset() {
        Message obtainMessage = view.handler.obtainMessage(7, task);
        view.handler.sendMessage(obtainMessage);
        ObjectRegistry.releaseHandle(view.movieLock);
        view.movieLock = null;
    }
}
