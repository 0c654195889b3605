/*
 * Drops the login notice dialog reference when the dialog closes and, unless a login was started
 * from it, asks for a data load.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class LoginNotifyDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    LoginNotifyDismissListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        this.deskApp.mLoginNotifyDialog = null;
        if (!this.deskApp.mIsLoginNow) {
            this.deskApp.mIsTimeToLoadData = true;
        }
    }
}
