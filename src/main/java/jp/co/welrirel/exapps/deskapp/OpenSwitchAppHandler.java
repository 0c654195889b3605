package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class OpenSwitchAppHandler extends Handler {
    final DeskApp deskApp;

    OpenSwitchAppHandler(DeskApp paramDeskApp) {
        this.deskApp = paramDeskApp;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        // Every message, whatever its content, triggers openSwitchAppStart.
        this.deskApp.openSwitchAppStart();
    }
}
