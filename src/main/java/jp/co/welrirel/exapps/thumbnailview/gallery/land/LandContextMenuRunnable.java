/*
 * Runnable that clears the 2 bit of the view's keyFlags before showing the view's context menu.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

/** コンテキストメニュー表示用Runnable */
class LandContextMenuRunnable implements Runnable {
    final ThumbnailViewLand view;

    LandContextMenuRunnable(ThumbnailViewLand view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.keyFlags &= ~2;
        view.showContextMenu();
    }
}
