/*
 * Flashes the store web view's scrollbars for any broadcast it receives; neither the context nor
 * the intent is read.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StoreWebViewReceiver extends BroadcastReceiver {
    final StoreApp app;

    StoreWebViewReceiver(StoreApp app) {
        this.app = app;
    }

    /**
     * 受信したBroadcastに対しての処理 <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        app.mStoreWebView.flashScrollbars();
    }
}
