/*
 * Cancel button of the login notice dialog: it closes the dialog when it is showing, re-enables
 * input and refreshes the overlay state.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.View;

class AquosLoginCancelListener
    implements View.OnClickListener {

    final DeskApp deskApp;

    AquosLoginCancelListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final View v) {
        if (this.deskApp.mAquosLoginNotifyDialog != null && this.deskApp.mAquosLoginNotifyDialog.isShowing()) {
            this.deskApp.mAquosLoginNotifyDialog.dismiss();
        }
        this.deskApp.mIsAllDisable = false;
        this.deskApp.refreshOverlayViewState();
    }
}
