/*
 * Clears NotifyApp's scrolling flag when the FinishListener callback fires. This lifts the block
 * that ItemLongClickListener places on long presses while mIsScrolling is set.
 */
package jp.co.welrirel.exapps.notifyapp;

import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ListView.OnScrollStopListenerインタフェースのクラス.
 * 
 * 
 */
final class ScrollStopListener implements FinishListener {
    /**
     * APリストのクラス.
     */
    private final NotifyApp app;

    /**
     * インスタンス生成.
     * @param app  APリストのクラス.
     */
    ScrollStopListener(final NotifyApp app) {
        this.app = app;
    }

    @Override
    public void onFinished() {
        // スクロール中フラグを解除する.
        final String tag = "NotifyApp";
        LogUtil.trace(tag, "EBookListView.OnScrollStopListener ----"
                + "-> onScrollStop");
        app.mIsScrolling = false;
        LogUtil.trace(tag, "***** mIsScrolling => false *****");
    }
}
