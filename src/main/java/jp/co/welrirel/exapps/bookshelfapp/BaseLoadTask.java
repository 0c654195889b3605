/*
 * Base for the loading AsyncTasks. It keeps the owning activity and a CancelFlag, and marks that
 * flag cancelled when the task is cancelled, so subclasses that pass the flag to their queries can
 * see the cancellation.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.AsyncTask;
import jp.co.welrirel.bsfw.cmc.content.CancelFlag;
import jp.co.welrirel.util.SdCardStateMonitor;

/**
 * Base class for the AsyncTask loading data.
 */
abstract class BaseLoadTask extends AsyncTask<Void, Void, Integer> {
    BaseLoadTask(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dataSource.setCancelled(true);
    }

    protected final BookShelfApp activity;
    protected CancelFlag dataSource = new CancelFlag(SdCardStateMonitor.isUnmounting());
}
