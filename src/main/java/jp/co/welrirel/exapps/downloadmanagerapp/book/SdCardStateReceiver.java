/*
 * Reacts to storage media broadcasts, passing every intent to
 * DownloadManagerVupApp.onSdCardStateChange first. On eject it marks the card ejected, cancels
 * copying with true and closes the SD card database; on checking it cancels with false and clears
 * the ejected mark.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.cmc.provider.ContentManagerConnectorProviderImpl;
import jp.co.welrirel.util.log.LogUtil;

final class SdCardStateReceiver extends BroadcastReceiver {
    SdCardStateReceiver() {
        super();
    }

    @Override   // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtil.trace("DownloadManagerVupApp", "sdCardStateReceiver:" + intent + "Context: " + context);
        DownloadManagerVupApp.onSdCardStateChange(context, intent);
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            DownloadManagerVupApp.mIsEjected = true;
            ContentManagerConnectorProviderImpl.cancelCopy(true);
            // The close runs on its own thread, so onReceive returns without waiting for it.
            new BookWorkerThread(this, new CloseDbRunnable(this, context), "CloseDBThread").start();
        }
        else if (Intent.ACTION_MEDIA_CHECKING.equals(intent.getAction())) {
            ContentManagerConnectorProviderImpl.cancelCopy(false);
            DownloadManagerVupApp.mIsEjected = false;
        }
    }
}
