/*
 * Watches the periodical download URI and records each notification as a bit in the desk app's
 * change mask.
 */
package jp.co.welrirel.exapps.deskapp;

import android.database.ContentObserver;
import android.os.Handler;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.util.log.LogUtil;

class PeriodicalObserver
    extends ContentObserver {

    final DeskApp deskApp;

    PeriodicalObserver(final DeskApp deskApp) {
        super(new Handler());
        this.deskApp = deskApp;
        // Registration happens on construction; the handler passed to super puts callbacks on the
        // creating thread's looper.
        this.deskApp.getContentResolver().registerContentObserver(ProviderHelper.PERIODICAL_DOWNLOADED_URI, false, this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // Bit 0x100 belongs to this observer; the OR preserves bits set by the other observers.
        this.deskApp.mIsDataChanged |= 0x100;
        LogUtil.debug("DeskApp","i received PeriodicalObserver changed!");
    }
}
