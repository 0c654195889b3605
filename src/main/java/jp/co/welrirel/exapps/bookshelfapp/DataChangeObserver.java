/*
 * Content observer that marks an external data change by setting bit 0x100 of the activity's
 * mIsDataChanged, leaving the other bits as they are. The Handler is bound to the looper of the
 * thread that constructs the observer.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.database.ContentObserver;
import android.os.Handler;
import jp.co.welrirel.util.log.LogUtil;

// Handler of data changed.
class DataChangeObserver extends ContentObserver {
    DataChangeObserver(BookShelfApp activity) {
        super(new Handler());
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        activity.mIsDataChanged |= 0x100;
        LogUtil.debug("BookShelfApp", "received periodical data changed!");
    }

    private final BookShelfApp activity;
}
