/*
 * Handles the button that starts delivery. It closes the dialog first. With an active network it
 * starts the tool timer through TimerServiceStarter, logging and swallowing any exception.
 * Otherwise it sets the button state to false and shows a confirm dialog whose button retries
 * through RestartClickListener. In both cases mIsAllDisable is cleared and the overlay refreshed.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.util.log.LogUtil;

class DeliveryStartClickListener implements DialogInterface.OnClickListener {
    final DeskApp deskApp;

    DeliveryStartClickListener(DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeskUtil.dismissDialog();
        TimerServiceStarter timerServiceStarter = new TimerServiceStarter(
                this.deskApp.getApplicationContext());
        if (this.deskApp.isNetworkActive()) {
            try {
                timerServiceStarter.startToolTimer();
            } catch (Exception e) {
                LogUtil.error("DeskApp", e, new Object[]{"Call SCDeliveryApi.startDelivery(),Exception"});
            }
        } else {
            this.deskApp.changeButtonState(false);
            DeskUtil.showConfirmDialog(this.deskApp, new RestartClickListener(this));
        }
        this.deskApp.mIsAllDisable = false;
        this.deskApp.refreshOverlayViewState();
    }
}
