/*
 * Runnable posted by `setCurrentPos` that reads the stored prev/next flags and tells the content
 * event listener which navigation arrows to show, mapping them to screen sides according to
 * binding direction.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * 前へナビ/次へナビ表示変更用Runnable。
 */
class NextPrevIconRunnable implements Runnable {
    final PublicJsInterface controller;

    NextPrevIconRunnable(PublicJsInterface publicJsInterface) {
      controller = publicJsInterface;
    }

    @Override
    public void run() {
        if (controller.webView.mContentEventListener != null && controller.webView.mPublicJSInterface != null) {
            // A binding of 1 counts as left-to-right and any other value as right-to-left.
            boolean isRtoL = (controller.webView.getBindind() != 1);
            // In right-to-left mode the flags pass straight through; in left-to-right mode they
            // are swapped, so canMovePrev=true, canMoveNext=false arrives at openViewInfo as
            // (false, true).
            boolean canMovePrev = isRtoL ? controller.webView.mPublicJSInterface.isCanMovePrev() : controller.webView.mPublicJSInterface.isCanMoveNext();
            boolean canMoveNext = isRtoL ? controller.webView.mPublicJSInterface.isCanMoveNext() : controller.webView.mPublicJSInterface.isCanMovePrev();
            controller.webView.mContentEventListener.openViewInfo(canMovePrev, canMoveNext, false, isRtoL);
        }
    }
}
