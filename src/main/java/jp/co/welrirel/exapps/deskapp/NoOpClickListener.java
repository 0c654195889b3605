/*
 * Dialog button handler with an empty body, for buttons whose click needs no action here.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class NoOpClickListener
    implements DialogInterface.OnClickListener {

    final DeskApp deskApp;

    NoOpClickListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
