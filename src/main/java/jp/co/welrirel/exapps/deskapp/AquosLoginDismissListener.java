/*
 * Cleans up after the login notice dialog closes. It drops the reference, requests a data load
 * unless a login was started, then re-enables input and refreshes the overlay.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class AquosLoginDismissListener
    implements DialogInterface.OnDismissListener {

    final DeskApp deskApp;

    AquosLoginDismissListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        this.deskApp.mAquosLoginNotifyDialog = null;
        if (!this.deskApp.mIsLoginNow) {
            this.deskApp.mIsTimeToLoadData = true;
        }
        this.deskApp.mIsAllDisable = false;
        this.deskApp.refreshOverlayViewState();
    }
}
