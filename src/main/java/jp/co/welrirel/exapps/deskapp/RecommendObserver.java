/*
 * Watches the recommendation download URI and records each notification as a bit in the desk app's
 * change mask.
 */
package jp.co.welrirel.exapps.deskapp;

import android.database.ContentObserver;
import android.os.Handler;

import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.util.log.LogUtil;

class RecommendObserver
    extends ContentObserver {

    final DeskApp deskApp;

    RecommendObserver(final DeskApp deskApp) {
        super(new Handler());
        this.deskApp = deskApp;
        // Registration happens on construction; the handler passed to super routes callbacks to
        // the creating thread's looper.
        this.deskApp.getContentResolver().registerContentObserver(ProviderHelper.RECOMMEND_DOWNLOADED_URI, false, this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // Bit 0x1000 belongs to this observer; the OR keeps bits that other observers have already
        // set.
        this.deskApp.mIsDataChanged |= 0x1000;
        LogUtil.debug("DeskApp","i received RecommendObserver changed!");
    }
}
