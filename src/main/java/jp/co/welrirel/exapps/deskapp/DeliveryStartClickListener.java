package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.util.log.LogUtil;

class DeliveryStartClickListener implements DialogInterface.OnClickListener {
    final DeskApp deskApp;

    DeliveryStartClickListener(DeskApp paramDeskApp) {
        this.deskApp = paramDeskApp;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        DeskUtil.dismissDialog();
        TimerServiceStarter localTimerServiceStarter = new TimerServiceStarter(
                this.deskApp.getApplicationContext());
        // When offline, buttons are disabled and a confirm dialog offers a retry through
        // RestartClickListener. A failure to start the timer is only logged.
        if (this.deskApp.isNetworkActive()) {
            try {
                localTimerServiceStarter.startToolTimer();
            } catch (Exception localException) {
                LogUtil.error("DeskApp", localException, new Object[]{"Call SCDeliveryApi.startDelivery(),Exception"});
            }
        } else {
            this.deskApp.changeButtonState(false);
            DeskUtil.showConfirmDialog(this.deskApp, new RestartClickListener(this));
        }
        // The all-disable flag is reset on both branches and the overlay refreshed to match.
        this.deskApp.mIsAllDisable = false;
        this.deskApp.refreshOverlayViewState();
    }
}
