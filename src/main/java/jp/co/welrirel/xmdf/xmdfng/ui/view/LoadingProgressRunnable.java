/*
 * Shows the web view's loading progress bar when run, passing any exception to the view's
 * onException wrapped with code 71010 and detail 90045.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class LoadingProgressRunnable implements Runnable {

    final HtmlWebView view;

    LoadingProgressRunnable(HtmlWebView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            view.showLoadingProgressBar();
        } catch (Exception e) {
            view.onException(new XmdfException2(71010, "90045", e));
        }
    }

}
