/*
 * Reacts to SD card broadcasts by always notifying the desk app first. On eject it stops copies
 * and closes the card database; on checking it lifts the eject flags.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.cmc.provider.ContentManagerConnectorProviderImpl;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

class SdCardStateReceiver extends BroadcastReceiver {

    final DeskApp deskApp;

    SdCardStateReceiver(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtil.trace("DeskApp","sdCardStateReceiver:" + intent + "Context: " + context);
        this.deskApp.onSdCardStateChange();

        // Actions other than eject and checking stop after the notification above.
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {

            DeskApp.mIsEjected = true;
            SdCardStateMonitor.unmounting = true;

            ContentManagerConnectorProviderImpl.cancelCopy(true);

            // The database closes on its own thread, so onReceive, which runs on the main thread,
            // returns without waiting.
            final Thread th = new CloseDbThread(this, new CloseDbRunnable(this, context), "CloseDBThread");
            th.start();
        } else if (Intent.ACTION_MEDIA_CHECKING.equals(intent.getAction())) {

            ContentManagerConnectorProviderImpl.cancelCopy(false);

            DeskApp.mIsEjected = false;
            SdCardStateMonitor.unmounting = false;
        }
    }
}
