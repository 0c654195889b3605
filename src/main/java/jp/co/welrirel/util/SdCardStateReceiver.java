/*
 * Receives the media broadcasts that SdCardStateMonitor registers. It hands each one to
 * handleStateChange first, then sets the unmounting flag and cancels copying according to the
 * action.
 */
package jp.co.welrirel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.cmc.provider.ContentManagerConnectorProviderImpl;
import jp.co.welrirel.util.log.LogUtil;

final class SdCardStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
            LogUtil.trace("SdCardStateMonitor", "sdCardStateReceiver:" + intent + "Context: " + context);

            // This runs before unmounting is updated, so a listener that calls isUnmounting sees
            // the value from before this broadcast.
            SdCardStateMonitor.handleStateChange(context, intent);
            if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            	SdCardStateMonitor.unmounting = true;
            	ContentManagerConnectorProviderImpl.cancelCopy(true);
            	// The ContextRunnable runs on a new TaskThread, so onReceive returns without
            	// waiting for it.
            	new TaskThread(this, new ContextRunnable(this, context), "CloseDBThread").start();
            } else if (Intent.ACTION_MEDIA_CHECKING.equals(intent.getAction())) {
            	ContentManagerConnectorProviderImpl.cancelCopy(false);
            	SdCardStateMonitor.unmounting = false;
            }
    }
}
