/*
 * Runnable whose only job is to invalidate the portrait view, so a redraw can be scheduled as a
 * task.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

/** 再描画依頼用Runnable */
class PortInvalidateRunnable implements Runnable {
    final ThumbnailViewPort view;

    PortInvalidateRunnable(ThumbnailViewPort view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
