/*
 * Closes the SD card database using the context the broadcast was received in; it runs on the
 * thread that the receiver starts when the card is ejected.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.Context;

import jp.co.welrirel.util.BookAppUtil;

class CloseDbRunnable
    implements Runnable {

    final SdCardStateReceiver receiver;
    final Context context;

    CloseDbRunnable(final SdCardStateReceiver receiver,final Context con) {
        this.receiver = receiver;
        this.context = con;
    }

    @Override
    public void run() {
        BookAppUtil.closeSdcardDb(this.context);
    }
}
