/*
 * Runnable posted by `PublicJsInterface.setCurrentPos` that asks the owning web view to redraw its
 * bookmark icon, on the thread of the handler it is posted to.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * ブックマーク表示変更用Runnable。
 * {@link jp.co.welrirel.xmdf.xmdfng.ui.view.PublicJsInterface#setCurrentPos} で位置情報が設定された際に
 * MessageQueueにつめて表示内容を更新する。
 */
class BookmarkIconRunnable implements Runnable {
    final PublicJsInterface controller;

    BookmarkIconRunnable(PublicJsInterface publicJsInterface) {
      controller = publicJsInterface;
    }

    @Override
    public void run() {
        controller.webView.showBookMarkIcon();
    }
}
