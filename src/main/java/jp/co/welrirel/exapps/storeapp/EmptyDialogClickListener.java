/*
 * Dialog button callback whose onClick has an empty body, so a click performs no app action; the
 * app field is never read.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final StoreApp app;

    EmptyDialogClickListener(StoreApp app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
