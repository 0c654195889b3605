/*
 * Dialog button handler that closes the desk app's dialog on the first click only; later clicks
 * find the flag cleared and do nothing.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class CloseDialogOnceListener
    implements DialogInterface.OnClickListener {

    /** 表示中フラグ */
    private boolean pending;
    final DialogMessageHandler handler;

    CloseDialogOnceListener(final DialogMessageHandler handler) {
        this.handler = handler;
        this.pending = true;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        if (this.pending) {
            this.pending = false;
            this.handler.deskApp.closeDialog();
        }
    }
}
