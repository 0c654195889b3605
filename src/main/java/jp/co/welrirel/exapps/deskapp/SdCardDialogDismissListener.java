/*
 * Clears the static SD card state dialog reference when that dialog closes, so the field no longer
 * holds it.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class SdCardDialogDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    SdCardDialogDismissListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        DeskApp.mSdCardStateChangeDialog = null;
    }
}
