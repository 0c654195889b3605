/*
 * Runnable whose only job is to invalidate the view, so a redraw can be scheduled as a task.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

/** 再描画依頼用Runnable */
class LandInvalidateRunnable implements Runnable {
    final ThumbnailViewLand view;

    LandInvalidateRunnable(ThumbnailViewLand view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }

}
