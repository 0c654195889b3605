/*
 * Handles the backup warning dialog closing. Unless the activity is finishing, it optionally runs
 * the first-boot check, drops the dialog reference and resets the book pull key state.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

import jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity;

class BackUpDialogDismissListener
    implements DialogInterface.OnDismissListener {

    /**
     * Set per dialog; true when the dismissal should go on into checkFirstBoot.
     */
    final boolean checkFirstBoot;
    final DeskApp deskApp;

    BackUpDialogDismissListener(final DeskApp deskApp,final boolean doit) {
        this.deskApp = deskApp;
        this.checkFirstBoot = doit;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!this.deskApp.isFinishing()) {
            if (this.checkFirstBoot) {
                this.deskApp.checkFirstBoot();
            }
            this.deskApp.mBackUpNgDialog = null;
            CloudShelfActivity.resetBookPullKeyState(this.deskApp);
        }
    }
}
