/*
 * Hides the footer by posting the visibility change to app.mHandler, so it runs on that handler's
 * thread rather than the caller's.
 */
package jp.co.welrirel.exapps.storeapp;

/* フッター領域を非表示にする。 */
class HideFooterRunnable implements Runnable {
    final StoreApp app;

    HideFooterRunnable(StoreApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.mHandler.post(new HideFooterPostRunnable(this));
    }
}
