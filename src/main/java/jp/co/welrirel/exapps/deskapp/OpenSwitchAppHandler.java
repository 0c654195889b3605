/*
 * Handler that calls DeskApp.openSwitchAppStart for every message, whatever its contents; the
 * no-argument constructor binds it to the creating thread's Looper.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class OpenSwitchAppHandler extends Handler {
    final DeskApp deskApp;

    OpenSwitchAppHandler(DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.deskApp.openSwitchAppStart();
    }
}
