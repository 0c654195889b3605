package jp.co.welrirel.exapps.bookshelfapp;

import android.database.ContentObserver;
import android.os.Handler;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Content observer that marks a change by setting bit 0x100 in MarkerListApp.changeFlags, keeping
 * the other bits, and logs it.
 */
class PeriodicDataObserver extends ContentObserver {
    final MarkerListApp app;

    PeriodicDataObserver(MarkerListApp app) {
        // The Handler binds to the Looper of the thread that builds the observer, so onChange is
        // delivered on that thread.
        super(new Handler());
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        app.changeFlags |= 0x100;
        LogUtil.debug("MarkerListApp", "received periodical data changed!");
    }
}
