package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class AttentionDialogDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    AttentionDialogDismissListener(final DeskApp par) {
        this.deskApp = par;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!this.deskApp.isFinishing()) {
            this.deskApp.showBackUpNgDialogWithCheckFirstBoot(true);
            this.deskApp.mAttentionDialog = null;
        }
    }
}
