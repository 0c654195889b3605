/*
 * Dialog button handler with an empty body; the click has no effect beyond what the dialog does
 * itself.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class EmptyClickListener
    implements DialogInterface.OnClickListener {

    final DeskApp deskApp;

    EmptyClickListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
