/*
 * Runnable posted last by `setCurrentPos` that tells the navigation listener, if one is set, that
 * a page move has completed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * ページ遷移完了を通知するRunnable。
 */
class PageFinishedRunnable implements Runnable {
    final PublicJsInterface controller;

    PageFinishedRunnable(PublicJsInterface publicJsInterface) {
      controller = publicJsInterface;
    }

    @Override
    public void run() {
        if (controller.webView.mINaviMoveCompleteListener != null) {
            controller.webView.mINaviMoveCompleteListener.onMoveComplete();
        }
    }
}
