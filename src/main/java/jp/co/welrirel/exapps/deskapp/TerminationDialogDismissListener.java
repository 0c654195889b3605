/*
 * When the termination notice closes and the activity is not finishing, starts the activity built
 * by createIntent with 6 and a null array, then drops the dialog reference.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class TerminationDialogDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    TerminationDialogDismissListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!this.deskApp.isFinishing()) {
            this.deskApp.startActivity(this.deskApp.createIntent(6, (String[][]) null));
            this.deskApp.mNotSpecifiedTerminationDialog = null;
        }
    }
}
