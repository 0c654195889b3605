/*
 * Closes the SD card database through BookAppUtil with the stored context; SdCardStateReceiver
 * runs it on a worker thread when media is ejected.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.Context;

import jp.co.welrirel.util.BookAppUtil;

class CloseDbRunnable implements Runnable {

    final SdCardStateReceiver mReceiver;
    final Context mContext;

    CloseDbRunnable(SdCardStateReceiver receiver, Context context) {
        super();
        mReceiver = receiver;
        mContext = context;
    }

    @Override   // java.lang.Runnable
    public void run() {
        BookAppUtil.closeSdcardDb(mContext);
    }
}
