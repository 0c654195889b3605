/*
 * Runnable that clears the 2 bit of the view's keyState before showing the view's context menu.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

/** コンテキストメニュー表示用Runnable */
class PortContextMenuRunnable implements Runnable {
    final ThumbnailViewPort view;

    PortContextMenuRunnable(ThumbnailViewPort view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.keyState &= ~2;
        view.showContextMenu();
    }
}
