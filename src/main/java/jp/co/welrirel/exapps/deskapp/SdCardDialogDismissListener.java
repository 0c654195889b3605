package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class SdCardDialogDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    SdCardDialogDismissListener(final DeskApp par) {
        this.deskApp = par;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        DeskApp.mSdCardStateChangeDialog = null;
    }
}
