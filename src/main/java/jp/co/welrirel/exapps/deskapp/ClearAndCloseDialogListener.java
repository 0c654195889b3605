/*
 * Dialog button handler that clears out-of-date data and then closes the dialog, acting only on
 * the first click.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class ClearAndCloseDialogListener
    implements DialogInterface.OnClickListener {

    /** 表示中フラグ */
    private boolean pending;
    final DialogMessageHandler handler;

    ClearAndCloseDialogListener(final DialogMessageHandler handler) {
        this.handler = handler;
        this.pending = true;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // The flag is never reset, so repeated or fast double clicks run the clear-and-close only
        // once.
        if (this.pending) {
            this.pending = false;

            this.handler.deskApp.clearOutTimeData();
            this.handler.deskApp.closeDialog();
        }
    }
}
