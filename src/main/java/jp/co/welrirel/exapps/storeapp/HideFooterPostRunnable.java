/*
 * Sets the footer web view of the HideFooterRunnable's app to GONE, so it is hidden and takes no
 * layout space.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

class HideFooterPostRunnable implements Runnable {
    final HideFooterRunnable outer;

    HideFooterPostRunnable(HideFooterRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.app.mFooterWebView.setVisibility(View.GONE);
    }
}
