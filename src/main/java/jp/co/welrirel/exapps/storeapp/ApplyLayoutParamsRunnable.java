/*
 * Applies the two layout parameter sets held by a LayoutParamsRunnable, first to the store web
 * view and then to the footer web view.
 */
package jp.co.welrirel.exapps.storeapp;

class ApplyLayoutParamsRunnable implements Runnable {
    final LayoutParamsRunnable outer;

    ApplyLayoutParamsRunnable(LayoutParamsRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.app.mStoreWebView.setLayoutParams(outer.webViewParams);
        outer.app.mFooterWebView.setLayoutParams(outer.footerParams);
    }
}
