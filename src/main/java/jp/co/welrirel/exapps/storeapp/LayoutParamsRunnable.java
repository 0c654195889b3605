/*
 * Holds a pair of layout parameters for the store and footer web views and, when run, posts an
 * ApplyLayoutParamsRunnable to app.mHandler that applies them.
 */
package jp.co.welrirel.exapps.storeapp;

/* LayoutParamsを設定する。 */
class LayoutParamsRunnable implements Runnable {
    final StoreApp app;
    final android.widget.LinearLayout.LayoutParams webViewParams;
    final android.widget.LinearLayout.LayoutParams footerParams;

    LayoutParamsRunnable(StoreApp app, android.widget.LinearLayout.LayoutParams webViewParams,
            android.widget.LinearLayout.LayoutParams footerParams) {
        this.app = app;
        this.webViewParams = webViewParams;
        this.footerParams = footerParams;
    }

    @Override
    public void run() {
        // Both sets are read only when the posted task runs on the handler's thread.
        app.mHandler.post(new ApplyLayoutParamsRunnable(this));
    }
}
