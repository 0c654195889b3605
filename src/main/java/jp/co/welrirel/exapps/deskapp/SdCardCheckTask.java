/*
 * Waits off the UI thread until the SD card state settles. Then, on the UI thread, it registers
 * the state receiver, resets the change flag, dismisses the dialog and marks registration as done.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.AsyncTask;
import android.os.Environment;

import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.log.LogUtil;

class SdCardCheckTask
    extends AsyncTask<Object, Object, Object> {

    final DeskApp deskApp;

    SdCardCheckTask(final DeskApp deskApp) {
        super();
        this.deskApp = deskApp;
    }

    @Override
    protected Object doInBackground(final Object... param) {
        // Polls every 100 ms while the card is checking, or while it is unmounted after boot.
        // Example: the states CHECKING, CHECKING, MOUNTED return after three polls, about 300 ms.
        do {
            final String sdcardState =  ExternalStorage.getStorageState();
            LogUtil.trace("DeskApp","SdcardChecking sdcardState=" + sdcardState);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop goes on.
                LogUtil.error("DeskApp","SdcardChecking has been interrupted!");
            }
            if ((Environment.MEDIA_UNMOUNTED.equals(sdcardState) && this.deskApp.isBooted()) || Environment.MEDIA_CHECKING.equals(sdcardState)) {
                continue;
            }
            return null;
        } while (true);
    }

    @Override
    protected void onPostExecute(final Object result) {
        this.deskApp.regSdCardStateChangeReceiver(this.deskApp);
        DeskApp.resetSdCardStateChanged();
        DeskApp.dismissDialog();
        this.deskApp.mIsRegSdCard  =  true;
    }
}
