package jp.co.welrirel.exapps.bookshelfapp;

import android.os.AsyncTask;
import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.util.SdCardStateMonitor;

/**
 * Base for MarkerListApp's background loads, giving each task a CancelFlag that its queries
 * receive and that is raised when the task is cancelled.
 */
abstract class MarkerListBaseLoadTask extends AsyncTask {
    final MarkerListApp app;
    /**
     * The flag is built from SdCardStateMonitor.isUnmounting() at the moment the task object is
     * created.
     */
    protected CancelFlag dataStore = new CancelFlag(SdCardStateMonitor.isUnmounting());

    MarkerListBaseLoadTask(MarkerListApp app) { this.app = app; }

    @Override protected void onCancelled() {
        super.onCancelled();
        // Raising the flag lets queries that were handed dataStore see the cancellation.
        dataStore.setCancelled(true);
    }
}
