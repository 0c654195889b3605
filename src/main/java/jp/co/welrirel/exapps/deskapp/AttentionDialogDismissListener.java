/*
 * When the attention dialog closes and the activity is not finishing, chains to the backup warning
 * dialog with the first-boot check enabled and then drops the attention dialog reference.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class AttentionDialogDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    AttentionDialogDismissListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!this.deskApp.isFinishing()) {
            this.deskApp.showBackUpNgDialogWithCheckFirstBoot(true);
            this.deskApp.mAttentionDialog = null;
        }
    }
}
