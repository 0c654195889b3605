/*
 * Tears down movie playback on the view: releases playback, hides the view, clears the loading and
 * active flags and notifies the finish listener and orientation events. Then, in a finally block,
 * it restores the anchor view and empties each container and image, so that cleanup runs even when
 * an earlier step throws.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;

class MovieEndRunnable implements Runnable {
    final BookMovieView view;
    MovieEndRunnable(BookMovieView view) {
        this.view = view;
    }
    public void run() {
        // Locks on the view's progressRunnable object, so this teardown cannot overlap other code
        // that synchronizes on the same object.
        synchronized (view.progressRunnable) {
            if (view.movieSource == null) {
                // A null movieSource is only logged; the teardown below still runs in full.
                Logger.info("mEndViewRunnable.run is already run.");
            }
            try {
                view.release(view.showControls);
                view.setVisibility(View.GONE);
                view.loading = false;
                view.active = false;
                if (view.bookMovieListener != null) {
                    view.bookMovieListener.onFinished();
                }
                if (view.contentEvents != null) {
                    view.contentEvents.setBookMovieOrientation(false);
                }
            } catch (Exception e) {
                view.reportException(e);
            } finally {
                // The anchor view is shown again and its reference dropped, so a later run leaves
                // it alone.
                if (view.anchorView != null) {
                    view.anchorView.setVisibility(View.VISIBLE);
                    view.anchorView = null;
                }
                ObjectRegistry.releaseHandle(view.screenHelper);
                ViewStubs.clear();
                view.controller.hide();
                view.controller.removeAllViews();
                view.removeAllViews();
                if (view.videoContainer != null) {
                    view.videoContainer.removeAllViews();
                    view.videoContainer = null;
                }
                if (view.coverFrame != null) {
                    view.coverFrame.removeAllViews();
                    view.coverFrame = null;
                }
                if (view.thumbnailView != null) {
                    view.thumbnailView.setImageBitmap(null);
                }
                // Dropping contentEvents last means the orientation call above still reaches it
                // within this run.
                view.contentEvents = null;
            }
        }
    }
}
