package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class ProgressDialogHandler
    extends Handler {

    final DeskApp deskApp;

    ProgressDialogHandler(final DeskApp par) {
        this.deskApp = par;
    }

    @Override
    public void handleMessage(final Message par) {
        super.handleMessage(par);

        if (par.what == 0) {

            this.deskApp.showProgressDialog((String) par.obj);
        } else {
            this.deskApp.dismissProgressDialog();
        }
    }
}
